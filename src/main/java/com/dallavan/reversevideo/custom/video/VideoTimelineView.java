/*
 * Draws a bar with a shaded range between two handles and lets touches move them. Progress values
 * are fractions of the track, 0 to 1, with left never above right. The file length from
 * setVideoPath() turns a dragged fraction into the milliseconds sent to the listener. A file that
 * cannot be read gives a length of 0, so every reported position is 0.
 */
package com.dallavan.reversevideo.custom.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallavan.reversevideo.utils.DpUtils;

/**
 * A range bar over a media file: two handles choose the part between getLeftProgress() and
 * getRightProgress(), fractions of the length. Dragging a handle tells the listener the position
 * it now stands for, in milliseconds.
 */
public class VideoTimelineView extends View {

    private final Paint barPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint handlePaint = new Paint();
    /**
     * The handles sit outside the range: the left handle just before the left edge and the right
     * one just after the right edge, so the track is inset by one handle width on each side.
     */
    private final int handleWidth;
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private long videoLength;
    /**
     * 0 means no drag, 1 the left handle, 2 the right handle.
     */
    private int dragging = 0;
    private ProgressChangeListener listener;

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.DKGRAY);
        rangePaint.setColor(0x88FF4081);
        handlePaint.setColor(0xFF303F9F);
        handleWidth = DpUtils.dpToPx(context, 12);
    }

    /**
     * Reads the length of the file; the range is kept.
     */
    public void setVideoPath(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Any failure, such as a missing duration whose null fails the parse, leaves the
            // length at 0.
            videoLength = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            videoLength = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        invalidate();
    }

    public void reset() {
        leftProgress = 0f;
        rightProgress = 1f;
        invalidate();
    }

    public long getVideoLength() {
        return videoLength;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses 48 dp as the preferred height; the width follows the parent's spec.
        int height = resolveSize(DpUtils.dpToPx(getContext(), 48), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float trackWidth() {
        // Kept at least 1 so the touch division never divides by zero before layout.
        return Math.max(1, getWidth() - 2 * handleWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Example: width 400 and handle 36 give a track of 328, so a touch at x = 200 maps to (200
        // - 36) / 328 = 0.5; touches outside clamp to 0 or 1.
        float progress = Math.max(0f, Math.min(1f, (event.getX() - handleWidth) / trackWidth()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle is taken
                dragging = Math.abs(progress - leftProgress) <= Math.abs(progress - rightProgress) ? 1 : 2;
                // Stops scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    // Each handle is clamped at the other, so the range never inverts and both
                    // handles may meet.
                    leftProgress = Math.min(progress, rightProgress);
                } else if (dragging == 2) {
                    rightProgress = Math.max(progress, leftProgress);
                } else {
                    return false;
                }
                invalidate();
                if (listener != null) {
                    // Example: right handle at 0.5 on a 60000 ms file reports 30000. The true flag
                    // is always passed while dragging.
                    listener.onProgressChanged(true, (long) ((dragging == 1 ? leftProgress : rightProgress) * videoLength));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = trackWidth();
        float left = handleWidth + leftProgress * width;
        float right = handleWidth + rightProgress * width;
        canvas.drawRect(handleWidth, 0, handleWidth + width, getHeight(), barPaint);
        canvas.drawRect(left, 0, right, getHeight(), rangePaint);
        canvas.drawRect(left - handleWidth, 0, left, getHeight(), handlePaint);
        canvas.drawRect(right, 0, right + handleWidth, getHeight(), handlePaint);
    }

    public interface ProgressChangeListener {
        void onProgressChanged(boolean cancelVideoPlayer, long newProgress);
    }
}
