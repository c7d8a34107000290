/*
 * Pages through a spot's images, one TouchImageView page per SpotImagesModel. Each image is found
 * as a mipmap by name and loaded as a bitmap through Glide. Bitmaps wider than a fixed limit are
 * scaled down before display. The static imageBitmap keeps only the most recently decoded bitmap,
 * and destroyItem and clearMemoryBitmap drop it.
 */
package com.ts.mowgli.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ts.mowgli.Helpers.TouchImageView;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.SpotImagesModel;
import com.ts.mowgli.R;

import java.util.ArrayList;

public class ImagesViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<SpotImagesModel> imagesList;
    private int resourceId;
    private LayoutInflater mLayoutInflater;
    private TouchImageView mZoomImageView;
    private DisplayMetrics metrics;
    /**
     * Static, so every instance of this adapter shares it.
     */
    public static Bitmap imageBitmap;

    public ImagesViewPagerAdapter(Context context, ArrayList<SpotImagesModel> imagesList) {
        this.context = context;
        this.imagesList = imagesList;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is the view that instantiateItem inflated and returned.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Once clearMemoryBitmap(true) has cleared the context, the application context of the
        // activity in Utilities' currentActivityDetails is used instead.
        if (context == null){
            context = Utilities.getSharedInstance().currentActivityDetails.getApplicationContext();
        }
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View viewPagerImageView = mLayoutInflater.inflate(R.layout.layout_viewpager_imageview, container, false);

        // For Resize the Bitmap
        resourceId = context.getResources().getIdentifier(imagesList.get(position).getImage(), "mipmap", context.getPackageName());
        // The load is asynchronous: the page view is added and returned at once, and the bitmap is
        // set when Glide delivers it.
        Glide.with(context).load(resourceId).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mZoomImageView = (TouchImageView) viewPagerImageView.findViewById(R.id.viewpager_imageview);
                    imageBitmap = resource;
                    // Wider bitmaps are rescaled to 3041 pixels wide with the same aspect ratio.
                    // For example, 4000 by 3000 gives a ratio of 0.75 and a height of (int)(3041.1
                    // × 0.75) = 2280.
                    if(imageBitmap.getWidth() > 3379) {
                        float aspect_ratio = (float) imageBitmap.getHeight() / (float) imageBitmap.getWidth();
                        int width, height;
                        metrics = new DisplayMetrics();
                        Utilities.getSharedInstance().currentActivityDetails.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        width = 3041;
                        height = (int) (3041.1 * aspect_ratio);
                        mZoomImageView.setImageBitmap(Bitmap.createScaledBitmap(imageBitmap, width, height, true));

                    } else {
                        mZoomImageView.setImageBitmap(imageBitmap);
                    }
                }
        });
        Utilities.getSharedInstance().freeMemory();
        container.addView(viewPagerImageView);
        return viewPagerImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each destroyed page drops only the static reference; the page's image view is not
        // cleared here.
        clearMemoryBitmap(false);
        container.removeView((View) object);
    }

    /**
     * Only drops the static reference. With isClosed it also clears the context and the zoom view,
     * once a load has finished and set mZoomImageView.
     */
    public void clearMemoryBitmap(boolean isClosed) {
        if (imageBitmap != null){
            imageBitmap = null;
        }

        if (isClosed){
            resourceId = 0;
            context = null;
            if (mZoomImageView != null) {
                mZoomImageView.setImageBitmap(null);
            }
        }
    }
}
