/*
 * Opens one screen of the app inside the test host so it can be looked at outside a device. It
 * reads system properties to pick the screen, optionally inserts video files into MediaStore
 * first, and optionally passes a video file as the intent data. After a fixed two-second wait it
 * saves a screenshot to target/start.png and prints the activity name followed by every text found
 * in its window. Host.start() runs first because every later step goes through the host or the
 * application context.
 */
package com.dallavan.reversevideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;

import com.dallavan.reversevideo.activities.PictureActivity;
import com.dallavan.reversevideo.activities.StudioActivity;
import com.dallavan.reversevideo.activities.video.VideoFunActivity;
import com.dallavan.reversevideo.host.Host;
import com.dallavan.reversevideo.utils.DialogUtils;
import com.dallavan.reversevideo.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/**
 * Starts the app in its host: mvn -q test -Dtest=Start [-Dstart.screen=studio|reverse|editor|music|settings|picture]
 * [-Dstart.video=v.mp4] [-Dstart.picture=p.png] [-Dstart.rows=a.mp4,b.mp4]. The rows are video files put into MediaStore
 * first; the video is the one the video screens open. Writes target/start.png and prints the texts
 * shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        Context context = RuntimeEnvironment.getApplication();
        // With no start.rows the default "" splits into one empty string, which the isEmpty check
        // skips; "a.mp4,b.mp4" inserts two rows.
        for (String row : System.getProperty("start.rows", "").split(",")) {
            if (!row.isEmpty()) {
                DialogUtils.insertVideo(context, new File(row).getAbsolutePath(), 0);
            }
        }
        // Any value other than studio or picture falls to the last branch, so an unknown name
        // opens VideoFunActivity on the reverse screen.
        String screen = System.getProperty("start.screen", "studio");
        Intent intent = new Intent();
        String video = System.getProperty("start.video");
        if (video != null) {
            intent.setData(Uri.fromFile(new File(video).getAbsoluteFile()));
        }
        Activity activity;
        // The studio branch does not pass the intent, so start.video has no effect there.
        if (screen.equals("studio")) {
            activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        } else if (screen.equals("picture")) {
            // The picture screen needs start.picture; if it is unset, new File(null) throws
            // NullPointerException before any activity is built.
            intent.setAction(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(
                    new File(System.getProperty("start.picture")).getAbsoluteFile()), "image/*");
            activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        } else {
            // settings maps to SCREEN_SETTINGS and music to SCREEN_MUSIC; reverse, editor and any
            // other name map to SCREEN_REVERSE.
            intent.putExtra(VideoFunActivity.EXTRA_SCREEN, screen.equals("settings") ? VideoFunActivity.SCREEN_SETTINGS
                    : screen.equals("music") ? VideoFunActivity.SCREEN_MUSIC : VideoFunActivity.SCREEN_REVERSE);
            activity = Robolectric.buildActivity(VideoFunActivity.class, intent).setup().get();
            if (screen.equals("editor")) {
                // The preference is stored before the edit item is selected, so the item is
                // handled with it already in place.
                PrefsUtils.putBoolean(activity, "confirm_edit_directly", true);
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_edit));
            }
        }
        // The deadline is computed once, so the wait lasts about 2000 ms of wall-clock time
        // whatever the screen does.
        long until = System.currentTimeMillis() + 2000;
        Host.waitUntil(() -> System.currentTimeMillis() > until);
        Host.screenshot(activity, new File("target/start.png"));
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        // The texts are gathered from the whole decor view, so dialogs and toolbars in the window
        // are printed along with the content.
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
