/*
 * Progress dialog used as a plain wait indicator. It reuses the ProgressFormatter layout, hides
 * the inherited adContainer and shows the please-wait message.
 */
package com.dallavan.reversevideo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.ui.fragment.base.ProgressFormatter;

public class WaitFragment extends ProgressFormatter {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainer.setVisibility(View.GONE);
        messageText.setText(R.string.please_wait);
    }
}
