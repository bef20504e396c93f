/*
 * Progress dialog shown while a video is saved. It inflates its own saving layout on top of the
 * ProgressFormatter base and fills the adContainer inherited from that base through AdHelper.
 */
package com.dallavan.reversevideo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aes.aesadsnetwork.AdHelper;
import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.ui.fragment.base.ProgressFormatter;

public class SavingFragment extends ProgressFormatter {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_saving_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so the ad is shown again every time the dialog becomes visible.
        showAd();
    }

    private void showAd() {
        AdHelper.show(adContainer, getActivity());
    }
}
