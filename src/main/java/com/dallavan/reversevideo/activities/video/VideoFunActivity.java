package com.dallavan.reversevideo.activities.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.fragment.MusicFragment;
import com.dallavan.reversevideo.fragment.ReverseFragment;
import com.dallavan.reversevideo.fragment.SettingsFragment;
import com.dallavan.reversevideo.fragment.VideoEditorFragment;

import java.util.Locale;

/**
 * Hosts the video screens under a toolbar. The int extra "fragment_video" picks the screen: the
 * reverse screen on the intent's video (default), the settings or the music screen.
 */
public class VideoFunActivity extends AppCompatActivity {

    public static final String EXTRA_SCREEN = "fragment_video";
    public static final int SCREEN_REVERSE = 0;
    public static final int SCREEN_SETTINGS = 1;
    public static final int SCREEN_MUSIC = 3;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyLanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fun);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState != null) {
            return;
        }
        int screen = getIntent().getIntExtra(EXTRA_SCREEN, SCREEN_REVERSE);
        if (screen == SCREEN_SETTINGS) {
            getFragmentManager().beginTransaction().replace(R.id.content_main, new SettingsFragment()).commit();
            return;
        }
        Fragment fragment = screen == SCREEN_MUSIC ? new MusicFragment() : new ReverseFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("video_uri", getIntent().getData());
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
    }

    /**
     * The language stored by the settings screen, else the device's.
     */
    private void applyLanguage() {
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("dallavan_language", null);
        if (language != null) {
            Configuration config = getResources().getConfiguration();
            config.setLocale(new Locale(language));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    /**
     * Each screen titles the toolbar itself, so the activity's label does not replace it.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (fragment instanceof VideoEditorFragment) {
            ((VideoEditorFragment) fragment).showExitDialog();
        } else {
            super.onBackPressed();
        }
    }
}
