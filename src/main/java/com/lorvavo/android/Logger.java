/*
 * Each message goes out at info level under one fixed tag, the tag AdManagerTest reads its log
 * lines back from.
 */
package com.lorvavo.android;

import android.util.Log;

/**
 * Writes the app's log lines to Android's log.
 */
public class Logger {
    private static final String TAG = "DuckGame";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
