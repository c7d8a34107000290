/*
 * Stand-in for UniversalVideoView's media controller, which no registry serves here: a bar with
 * the title given to setTitle, a play/pause button and a fullscreen button for its video view.
 */
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UniversalMediaController extends LinearLayout {
    private final TextView titleView;
    private final Button playPauseButton;
    private UniversalVideoView videoView;

    /**
     * Shows only a title and two buttons that stay visible; the library's controller also has a
     * seek bar and playback times and hides itself after a few seconds.
     */
    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(16, 0, 16, 0);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        playPauseButton = new Button(context);
        playPauseButton.setText("Pause");
        addView(playPauseButton);
        Button fullscreenButton = new Button(context);
        fullscreenButton.setText("Fullscreen");
        addView(fullscreenButton);

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                playPauseButton.setText(videoView.isPlaying() ? "Pause" : "Play");
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setFullscreen(!videoView.fullscreen);
            }
        });
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
