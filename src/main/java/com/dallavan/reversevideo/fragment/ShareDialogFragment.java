package com.dallavan.reversevideo.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.aa;
import android.support.annotation.z;
import android.support.v4.app.ab;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dallavan.reversevideo.R;

/**
 * A full-screen dialog with a transparent background over a heavily dimmed window. It cannot be
 * cancelled by back or an outside touch.
 */
public class ShareDialogFragment extends ab implements View.OnClickListener {

    @Override
    public void b(@aa Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @aa
    @Override
    public View a(LayoutInflater inflater, @aa ViewGroup container, @aa Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_layout, container, false);
    }

    @z
    @Override
    public Dialog a(Bundle savedInstanceState) {
        return super.a(savedInstanceState);
    }

    @Override
    public void i_() {
        super.i_();
        Window window = c().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // A dim of 0.9 leaves only 10% of the content behind visible. It takes effect only with
        // FLAG_DIM_BEHIND, set on the next line.
        wlp.dimAmount = 0.9f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The background is made transparent so only the inflated layout draws over the dim.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(wlp);
        c().setCancelable(false);
    }

    @Override
    public void L() {
        super.L();

        // Window attributes are WindowManager.LayoutParams, so the cast back below holds. Both
        // dimensions are forced to MATCH_PARENT.
        ViewGroup.LayoutParams params = c().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        c().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @Override
    public void a(View view, @aa Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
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
