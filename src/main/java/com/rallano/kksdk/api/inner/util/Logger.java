/*
 * Thin wrappers over android.util.Log that put one shared tag on every line.
 */
package com.rallano.kksdk.api.inner.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "KkSdk";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The message is formatted only when arguments are given.
     */
    public static void debug(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String msg) {
        // String.valueOf makes a null message log as the text "null".
        Log.e(TAG, String.valueOf(msg));
    }
}
