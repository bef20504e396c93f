/*
 * Shows a progress dialog that cannot be cancelled and whose message text follows ffmpeg's
 * progress. onViewCreated binds the view fields. Between onStart and onStop the dialog is
 * registered with the shared FFmpegCallbacks instance, which calls onProgressUpdate. Each update
 * is posted to the message view, so the text changes on the view's UI thread.
 */
package com.dallavan.reversevideo.ui.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aes.ffmpeg.wrapper.FFmpegCallbacks;
import com.dallavan.reversevideo.R;

/**
 * A progress dialog that shows ffmpeg's progress in its message while it is shown.
 */
public class ProgressFormatter extends DialogFragment implements FFmpegCallbacks.OnProgressUpdateListener {

    protected ViewGroup adContainer;
    protected TextView messageText;

    /**
     * Fills the progress_percent string with the number, so a progress of 42 is formatted with 42
     * as its argument.
     */
    public static String format(int progress, Context context) {
        return context.getString(R.string.progress_percent, progress);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back or a touch outside will not dismiss the dialog while the work runs.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainer = (ViewGroup) view.findViewById(R.id.ad_container);
        messageText = (TextView) view.findViewById(R.id.message_text);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means updates stop reaching a dialog that is no longer
        // visible.
        FFmpegCallbacks.getInstance().registerProgress(this);
    }

    @Override
    public void onStop() {
        FFmpegCallbacks.getInstance().unregisterProgress(this);
        super.onStop();
    }

    @Override
    public void onProgressUpdate(final int progress) {
        // The field is read once into a local. It is null until onViewCreated runs, and updates
        // that arrive before then are dropped.
        final TextView text = messageText;
        if (text != null) {
            // post runs setText on the view's UI thread, whatever thread calls onProgressUpdate.
            text.post(new Runnable() {
                @Override
                public void run() {
                    text.setText(format(progress, text.getContext()));
                }
            });
        }
    }
}
