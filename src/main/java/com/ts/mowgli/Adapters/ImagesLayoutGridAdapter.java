/*
 * Feeds a grid of spot images. Each cell hides its caption, turns the model's image name into a
 * mipmap id through Utilities and lets Glide load it. Every ImageView that has been loaded into is
 * remembered, so clearData can release those loads together while the grid keeps recycling the
 * cells.
 */
package com.ts.mowgli.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.SpotImagesModel;
import com.ts.mowgli.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The details screen's image grid, each image by its mipmap name.
 */
public class ImagesLayoutGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<SpotImagesModel> imagesList;
    private final List<ImageView> loadedImageViews = new ArrayList<>();

    public ImagesLayoutGridAdapter(Context context, ArrayList<SpotImagesModel> imagesList) {
        this.context = context;
        this.imagesList = imagesList;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public SpotImagesModel getItem(int position) {
        return imagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.location_images_grid_item, parent, false);
            // Done only on inflation, since recycled cells already have the caption hidden.
            convertView.findViewById(R.id.imageNametext).setVisibility(View.GONE);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.location_image);
        // A name with no matching mipmap yields id 0, which leaves the placeholder showing.
        Utilities.getSharedInstance().loadImageFromGlide(context, Utilities.getSharedInstance().getImageFromString(getItem(position).getImage()), imageView);
        // Recycled cells hand back the same ImageView, so this check keeps each view in the list
        // only once.
        if (!loadedImageViews.contains(imageView)) {
            loadedImageViews.add(imageView);
        }
        return convertView;
    }

    /**
     * Releases the loaded images and keeps the list; the grid loads them again when it is next
     * laid out.
     */
    public void clearData() {
        for (ImageView imageView : loadedImageViews) {
            Glide.clear(imageView);
        }
        loadedImageViews.clear();
        notifyDataSetChanged();
    }
}
