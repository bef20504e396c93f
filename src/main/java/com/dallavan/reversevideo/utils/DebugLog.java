package com.dallavan.reversevideo.utils;

import android.util.Log;

/**
 * Debug logging under one tag, or the given one.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
