/*
 * Stand-in for UniversalVideoView, which no registry serves here: plays the path it is given
 * through the platform's VideoView and tells its VideoViewCallback when playback starts or pauses,
 * when buffering starts or ends, and when fullscreen is switched.
 */
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {
    private VideoViewCallback callback;
    private MediaPlayer mediaPlayer;
    boolean fullscreen;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    callback.onBufferingStart(mp);
                } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    callback.onBufferingEnd(mp);
                }
                return false;
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        controller.setVideoView(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
        // Before the video is prepared, start() only asks for playback; VideoView calls it again
        // once prepared, and that call is the one that starts playing.
        if (isPlaying() && callback != null) {
            callback.onStart(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        boolean wasPlaying = isPlaying();
        super.pause();
        if (wasPlaying && callback != null) {
            callback.onPause(mediaPlayer);
        }
    }

    public void setFullscreen(boolean fullscreen) {
        // Only the flag changes and the callback hears of it; the library's setFullscreen also
        // turns the activity to landscape and resizes the view.
        this.fullscreen = fullscreen;
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
    }

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }
}
