package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

/**
 * The lowest android.util.Log priority that is written; BaseApplication sets it at start-up.
 */
public class LogUtil {
    public static int logLevel = Integer.MAX_VALUE;

    public static boolean isLoggable(int priority) {
        return priority >= logLevel;
    }
}
