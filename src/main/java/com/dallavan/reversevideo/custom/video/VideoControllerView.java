/*
 * Shows a play/pause image over a MyVideoView_Old. A click toggles the video, and the icon follows
 * the selected state.
 */
package com.dallavan.reversevideo.custom.video;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.reversevideo.R;

/**
 * The play/pause overlay over a MyVideoView_Old: a tap plays or pauses the video; it shows pause
 * while selected (playing) and play otherwise.
 */
public class VideoControllerView extends AppCompatImageView implements View.OnClickListener {

    private MyVideoView_Old videoView;

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER);
        setImageResource(R.drawable.ic_play_arrow_white_24dp);
        setOnClickListener(this);
    }

    public void setViewVideoView(MyVideoView_Old videoView) {
        this.videoView = videoView;
    }

    public void onVideoPaused() {
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Every selection change swaps the icon. The video's start and pause also call this when
        // this view is its dependent view.
        setImageResource(selected ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
    }

    @Override
    public void onClick(View v) {
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        // Reads the real state after toggling, so the icon stays on play if start() did not begin
        // playback.
        setSelected(videoView.isPlaying());
    }
}
