package com.dallavan.reversevideo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.adjust.MainEditFragment;
import com.dallavan.reversevideo.ui.fragment.base.BaseFragment;
import com.dallavan.reversevideo.utils.FileUtils;

/**
 * The photo editor, opened on a picture another app sends or asks to edit.
 */
public class PictureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Uri picture = Intent.ACTION_SEND.equals(intent.getAction())
                    ? (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
            Bundle bundle = new Bundle();
            bundle.putString("blur_pick_img", FileUtils.getPath(this, picture));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_main_pic, MainEditFragment.newInstance(bundle)).commit();
        }
    }

    /**
     * The screen on top answers back.
     */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_main_pic);
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).handleBackPress();
        } else {
            super.onBackPressed();
        }
    }
}
