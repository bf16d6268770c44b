/*
 * Logging shortcuts that check LogUtil.logLevel before writing. With the default Integer.MAX_VALUE
 * nothing is written; with Log.INFO, info and error pass but debug does not.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.util.Log;

/**
 * Log shortcuts that write only at or above LogUtil.logLevel.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LogUtil.isLoggable(Log.DEBUG)) {
            // String.valueOf writes a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (LogUtil.isLoggable(Log.INFO)) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        logError(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        if (LogUtil.isLoggable(Log.ERROR)) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
