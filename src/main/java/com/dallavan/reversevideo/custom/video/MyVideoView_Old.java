/*
 * Wraps the platform VideoView for the older play/pause overlay. While handling is on, start()
 * marks the dependent view selected, tells the listener, and starts a progress loop. pause()
 * clears the selection and tells the listener. The loop stops by itself once the video no longer
 * plays.
 */
package com.dallavan.reversevideo.custom.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener when it starts and pauses (while handling is on), and
 * marks its dependent view, the play/pause overlay, as selected while it plays.
 */
public class MyVideoView_Old extends VideoView {

    private View dependentView;
    private boolean handleListener = true;
    private MediaListener mediaListener;

    /**
     * Posts itself again every 500 ms while playing, and stops rescheduling once isPlaying() is
     * false. The listener gets positions only while handling is on.
     */
    private final Runnable progressReporter = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (handleListener && mediaListener != null) {
                    mediaListener.onVideoProgress(getCurrentPosition());
                }
                postDelayed(this, 500);
            }
        }
    };

    public MyVideoView_Old(Context context) {
        super(context);
    }

    public MyVideoView_Old(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDependentView(View view) {
        dependentView = view;
    }

    public void setHandleListener(boolean handle) {
        handleListener = handle;
    }

    public void setMediaListener(MediaListener listener) {
        mediaListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (handleListener) {
            if (dependentView != null) {
                dependentView.setSelected(true);
            }
            if (mediaListener != null) {
                mediaListener.onVideoStart();
            }
            // The progress loop starts only here, and only with handling on.
            post(progressReporter);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (handleListener) {
            if (dependentView != null) {
                dependentView.setSelected(false);
            }
            if (mediaListener != null) {
                mediaListener.onVideoPause();
            }
        }
    }

    public interface MediaListener {
        void onVideoStart();

        void onVideoPause();

        void onVideoProgress(long progress);
    }
}
