/*
 * Thin wrappers that read or write one value in the app's default shared preferences.
 */
package com.dallavan.reversevideo.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences.
 */
public class PrefsUtils {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background. A later read in the same process already sees
        // the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
