/*
 * Shows a dialog asking for a rating. Its rate button passes the activity to
 * SettingsFragment.openMarket, and the later button only closes the dialog.
 */
package com.dallavan.reversevideo.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.fragment.SettingsFragment;

/**
 * Asks the user to rate the app; rating opens its page in the market.
 */
public class AppRater {

    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // activity is declared final so that the anonymous listener can use it
                        // when the button is pressed.
                        SettingsFragment.openMarket(activity);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
