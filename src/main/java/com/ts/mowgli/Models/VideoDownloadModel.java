/*
 * Groups a video URL with the image view and circular progress button tied to its download, plus a
 * long enqueue value and an int lastUpdated, so these travel together as one object.
 */
package com.ts.mowgli.Models;

import android.widget.ImageView;

import com.dd.CircularProgressButton;

/**
 * Holds references to live views and does not implement Serializable.
 */
public class VideoDownloadModel {
    private String videoUrl;
    private ImageView mDownloadImgView;
    /**
     * Defaults to 0 until setEnqueue stores a value, so this class alone cannot tell an unset
     * value from a stored 0.
     */
    private long enqueue;
    private int lastUpdated;
    private CircularProgressButton mCircularProgressBtn;

    public long getEnqueue() {
        return enqueue;
    }

    public void setEnqueue(long enqueue) {
        this.enqueue = enqueue;
    }

    public CircularProgressButton getmCircularProgressBtn() {
        return mCircularProgressBtn;
    }

    public void setmCircularProgressBtn(CircularProgressButton mCircularProgressBtn) {
        this.mCircularProgressBtn = mCircularProgressBtn;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public ImageView getmDownloadImgView() {
        return mDownloadImgView;
    }

    public void setmDownloadImgView(ImageView mDownloadImgView) {
        this.mDownloadImgView = mDownloadImgView;
    }

    public int getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(int lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

}
