package com.dallavan.reversevideo;

import android.content.Context;

import com.dallavan.reversevideo.utils.DebugLog;

/**
 * State shared across screens, and the preparation each long task needs before it starts.
 */
public class AppState {

    /**
     * Alpha of the sticker last added, selected or faded; the opacity menu starts from it.
     */
    public static int stickerAlpha = 255;

    /**
     * Before a reverse: its temporary output goes into the cache folder, which must exist.
     */
    public static void prepare(Context context) {
        context.getCacheDir().mkdirs();
    }

    /**
     * Before a cut in the studio.
     */
    public static void onTaskStarted(Context context) {
        DebugLog.log("AppState", "task started in " + context.getPackageName());
    }
}
