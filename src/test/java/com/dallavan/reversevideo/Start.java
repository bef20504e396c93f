package com.dallavan.reversevideo;

import android.app.Activity;
import android.content.Context;

import com.dallavan.reversevideo.activities.StudioActivity;
import com.dallavan.reversevideo.host.Host;
import com.dallavan.reversevideo.utils.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host: mvn -q test -Dtest=Start [-Dstart.rows=a.mp4,b.mp4]. The rows are
 * video files put into MediaStore first. Writes target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        Context context = RuntimeEnvironment.getApplication();
        for (String row : System.getProperty("start.rows", "").split(",")) {
            if (!row.isEmpty()) {
                DialogUtils.insertVideo(context, new File(row).getAbsolutePath(), 0);
            }
        }
        Activity activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        long until = System.currentTimeMillis() + 2000;
        Host.waitUntil(() -> System.currentTimeMillis() > until);
        Host.screenshot(activity, new File("target/start.png"));
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
