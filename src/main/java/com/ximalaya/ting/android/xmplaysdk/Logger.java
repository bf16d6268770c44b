/*
 * Writes debug log lines only while AppConfig.DEBUG is on. A null message is logged as the text
 * "null".
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
