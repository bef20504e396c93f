/*
 * A full-screen, non-cancelable dialog that shows share_layout with two buttons. onStart styles
 * the window with a transparent background and a 0.9 dim behind it. onResume then stretches the
 * window to match the parent each time it resumes.
 */
package com.dallavan.reversevideo.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dallavan.reversevideo.R;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_layout, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // FLAG_DIM_BEHIND applies the 0.9 dimAmount to the content behind the dialog. The
        // transparent background leaves the layout to draw the visible shape.
        wlp.dimAmount = 0.9f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(wlp);
        // Set in onStart, after DialogFragment has applied its own cancelable setting, so neither
        // back nor an outside touch closes the dialog.
        getDialog().setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window attributes are WindowManager.LayoutParams, so the cast below holds. Both
        // sizes are reset to MATCH_PARENT on every resume.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fb_btn).setOnClickListener(this);
        view.findViewById(R.id.twitter_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_btn:
                break;
            case R.id.twitter_btn:
                break;
        }
    }
}
