/*
 * Wraps the player so a listener hears about play, pause and seek, and a tap toggles playback.
 * Notifications come after the base call, so the listener sees the new state.
 */
package com.dallavan.reversevideo.custom.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.protyposis.android.mediaplayer.VideoView;

/**
 * The editor's player: tells its listener of play, pause and seek, and toggles play on a tap
 * unless the controls are disabled.
 */
public class MyVideoView extends VideoView {

    private MediaListener mediaListener;
    private boolean controllerDisabled;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableControllerBtn(boolean disabled) {
        controllerDisabled = disabled;
    }

    public void setMediaListener(MediaListener listener) {
        mediaListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // Reports play only if the player really started; for example, a start before the media is
        // ready stays silent.
        if (mediaListener != null && isPlaying()) {
            mediaListener.onVideoPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mediaListener != null) {
            mediaListener.onVideoPause();
        }
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        if (mediaListener != null) {
            // The int position widens to the listener's long.
            mediaListener.onVideoSeek(msec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controllerDisabled) {
            // Returning false passes the touch on to views below, so taps have no effect here.
            return false;
        }
        // DOWN is still consumed through the final true, which is what lets this view receive the
        // matching UP that does the toggle.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        }
        return true;
    }

    public interface MediaListener {
        void onVideoPlay();

        void onVideoPause();

        void onVideoSeek(long position);
    }
}
