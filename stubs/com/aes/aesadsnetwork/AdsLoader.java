/*
 * Stand-in for the AES ads network's interstitial loader (an ad service, not rebuilt). load()
 * fetches nothing; show() puts up a plain placeholder dialog where the ad would be.
 */
package com.aes.aesadsnetwork;

import android.app.Activity;
import android.app.AlertDialog;

public class AdsLoader {

    private final Activity activity;

    public AdsLoader(Activity activity, boolean autoShow) {
        this.activity = activity;
    }

    public void load() {
    }

    public void show() {
        new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show();
    }
}
