/*
 * Supplies a fixed two-row list to a ListView, using the platform's single-text row layout. A
 * row's position is also its id, so a click handler can use the position to pick the matching url.
 */
package com.ts.mowgli.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The About screen's rows, in the order of AboutActivity's urls.
 */
public class AboutListAdapter extends BaseAdapter {
    private final String[] options = new String[]{"Terms of Service", "Privacy Policy"};

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public String getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A given convertView is reused. The cast below holds because simple_list_item_1's
            // root is a TextView.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(options[position]);
        return convertView;
    }
}
