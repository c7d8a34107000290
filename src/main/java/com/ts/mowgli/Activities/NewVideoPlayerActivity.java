/*
 * Plays one streamed video in a UniversalVideoView under a title bar, with a Facebook share button
 * and a fullscreen toggle. onCreate() reads the title, video URL and share path from the intent
 * and wires the media controller. It then posts a sizing step that waits for the layout to have a
 * width, fixes a 16:9 box and only then sets the video path. The playback position lives in
 * mSeekPosition: onPause() stores it while playing, onSaveInstanceState() writes it to the bundle
 * and onCreate() seeks to it when the screen is recreated. onScaleChange() and onBackPressed()
 * share isFullscreen.
 */
package com.ts.mowgli.Activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.R;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

/**
 * This is the NewVideoPlayerActivity Which is used to Load video from server
 */
public class NewVideoPlayerActivity extends AppCompatActivity implements UniversalVideoView.VideoViewCallback {

    private static final String TAG = "NewVideoPlayerActivity";
    private View mVideoLayout;

    private UniversalMediaController mMediaController;
    private UniversalVideoView mVideoView;
    private RelativeLayout mNavigatioBar;
    private TextView mVideoTitleTextView;
    /**
     * Mirrors the last value passed to onScaleChange(); onBackPressed() reads it.
     */
    private boolean isFullscreen;
    private ImageView backButtonImageView, mShareIcon;
    private ShareDialog shareDialog;
    /**
     * Height of the non-fullscreen video box, computed in setVideoAreaSize() and reused when
     * fullscreen ends.
     */
    private int cachedHeight;
    /**
     * Used only when the intent carries no "title" extra.
     */
    private String VIDEO_URL = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    private String ShareURL = "";

    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    private int mSeekPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newvideo_layout);
        Utilities.getSharedInstance().currentActivityDetails = this;
        mVideoLayout = findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mVideoTitleTextView = (TextView) findViewById(R.id.videoname_text_view);
        backButtonImageView = (ImageView) findViewById(R.id.back_button_image_view);
        mShareIcon = (ImageView) findViewById(R.id.share_icon);
        mNavigatioBar = (RelativeLayout) findViewById(R.id.navigationBar);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        Utilities.getSharedInstance().setStatusBarTranslucent(NewVideoPlayerActivity.this, ContextCompat.getColor(NewVideoPlayerActivity.this, R.color.home_statusbar_gray_clr));


        // Default title for the same no-extra case.
        String titleName = "ARDGILIAN CASTLE";
        // The three extras are read together only when "title" is present. The "shareurl" value is
        // placed into the base_url string resource with String.format, so that resource supplies
        // the pattern of the final link.
        if(getIntent().hasExtra("title"))
        {
            titleName = getIntent().getStringExtra("title");

            VIDEO_URL = getIntent().getStringExtra("url");
            ShareURL =  getIntent().getStringExtra("shareurl");
            ShareURL = String.format(getResources().getString(R.string.base_url),ShareURL);
            Log.e("VideoPath", "->" + VIDEO_URL);
        }

        mVideoTitleTextView.setText(titleName);
        // Set the layout the media controller hide itself or show
        mVideoView.setMediaController(mMediaController);
        // Set the video view fit the screen
        setVideoAreaSize();
        mVideoView.setVideoViewCallback(this);

        // onRestoreInstanceState runs only after onCreate, so a recreated screen reads the saved
        // position here.
        if (savedInstanceState != null) {
            mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        }
        // Zero, the default, means a fresh start with no seek.
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
        mVideoView.start();
        mMediaController.setTitle(titleName);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion ");
            }
        });

        backButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is initialized on the first share tap, before ShareDialog is built.
                if (!FacebookSdk.isInitialized()) {
                    FacebookSdk.sdkInitialize(getApplicationContext());
                }
                shareLocationToFacebook();
            }
        });


    }



    @Override
    protected void onResume() {
        super.onResume();
        Utilities.getSharedInstance().currentActivityDetails = this;

    }


    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause ");
        // The position is captured only while the video is playing, so pausing an already paused
        // video keeps the earlier value.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);
            mVideoView.pause();
        }
    }





    /**
     * Builds link content from ShareURL alone and lets ShareDialog choose how to present it
     * (AUTOMATIC mode); a new dialog is created on each tap.
     */
    private void shareLocationToFacebook() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(ShareURL))

                .build();

        shareDialog = new ShareDialog(this);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }





    /**
     * The view's width is zero until layout, so the work is posted to run after measuring. Height
     * is width × 405 / 720, a 16:9 ratio: a width of 1080 px gives 607.5, which is truncated to
     * 607.
     */
    private void setVideoAreaSize() {
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                // The path is set only after the box has its final size.
                mVideoView.setVideoPath(VIDEO_URL);
                mVideoView.requestFocus();
            }
        });
    }






    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        // Saves the value stored in onPause(), not the live position that the log line reads.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // This runs after onCreate() has already sought to the position, so the value read here
        // only feeds a later save.
        mSeekPosition = outState.getInt(SEEK_POSITION_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            mNavigatioBar.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            mNavigatioBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * These callbacks come from the video view and are separate from the activity's onPause();
     * they only log.
     */
    @Override
    public void onPause(MediaPlayer mediaPlayer) { // Video pause

        Log.d(TAG, "onPause UniversalVideoView callback");

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) { // Video start/resume to play

        Log.d(TAG, "onStart UniversalVideoView callback");


    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {// stream start loading
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");


    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {// stream end loading
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");


    }

    @Override
    public void onBackPressed() {
        // While fullscreen, Back only leaves fullscreen; a second Back closes the screen.
        if (isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }
}
