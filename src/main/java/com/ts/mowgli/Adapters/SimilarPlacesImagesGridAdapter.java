/*
 * Adapts the shared spot list held by Utilities to a grid. The list is read on every call rather
 * than copied, so the grid shows whatever the list holds when it next redraws. Each cell gets the
 * spot's name as its caption and its list image loaded through Glide.
 */
package com.ts.mowgli.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.HomeLocationModel;
import com.ts.mowgli.R;

/**
 * The details screen's "similar places" grid: the spots of Utilities.homelocationsList, each with
 * its list image and name.
 */
public class SimilarPlacesImagesGridAdapter extends BaseAdapter {
    private final Context context;

    public SimilarPlacesImagesGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Read on each call; an empty list gives an empty grid.
        return Utilities.getSharedInstance().homelocationsList.size();
    }

    @Override
    public HomeLocationModel getItem(int position) {
        return Utilities.getSharedInstance().homelocationsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Unlike the image grid, this grid leaves the caption visible.
            convertView = LayoutInflater.from(context).inflate(R.layout.location_images_grid_item, parent, false);
        }
        HomeLocationModel spot = getItem(position);
        ((TextView) convertView.findViewById(R.id.imageNametext)).setText(spot.getSpot_name());
        // Image names without a mipmap resolve to id 0, which leaves the placeholder showing.
        Utilities.getSharedInstance().loadImageFromGlide(context, Utilities.getSharedInstance().getImageFromString(spot.getSpot_list_image()),
                (ImageView) convertView.findViewById(R.id.location_image));
        return convertView;
    }
}
