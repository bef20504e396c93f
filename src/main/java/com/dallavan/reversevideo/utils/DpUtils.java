/*
 * Converts density-independent pixels to screen pixels.
 */
package com.dallavan.reversevideo.utils;

import android.content.Context;

public class DpUtils {

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        // For example, 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
