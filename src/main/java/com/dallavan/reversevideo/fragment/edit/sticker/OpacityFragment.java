/*
 * Shows one seek bar for sticker opacity that starts at the current alpha and reports user moves
 * to the listener.
 */
package com.dallavan.reversevideo.fragment.edit.sticker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dallavan.reversevideo.AppState;
import com.dallavan.reversevideo.R;

/**
 * One seek bar for the sticker's opacity; the listener gets its position (the alpha less 20).
 */
public class OpacityFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private OpacityListener listener;

    public static OpacityFragment newInstance(OpacityListener listener) {
        OpacityFragment fragment = new OpacityFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opacity, container, false);
        SeekBar bar = (SeekBar) view.findViewById(R.id.opacity_seekbar);
        // Bar positions 0 to 235 stand for alpha 20 to 255, so the listener's value is the alpha
        // less 20.
        bar.setMax(235);
        // Example: an alpha of 255 places the thumb at 235, the end of the bar.
        bar.setProgress(AppState.stickerAlpha - 20);
        bar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The initial setProgress above is not reported, because it does not come from the user.
        if (fromUser) {
            listener.setItemSize(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OpacityListener {
        void setItemSize(int offset);
    }
}
