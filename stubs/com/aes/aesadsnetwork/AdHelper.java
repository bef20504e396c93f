/*
 * Stand-in for the AES ads network's banner helper (an ad service, not rebuilt): it puts a plain
 * "Ad" placeholder into the given container.
 */
package com.aes.aesadsnetwork;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdHelper {

    public static void show(ViewGroup container, Activity activity) {
        if (container == null || activity == null) {
            return;
        }
        container.removeAllViews();
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        container.addView(placeholder);
    }
}
