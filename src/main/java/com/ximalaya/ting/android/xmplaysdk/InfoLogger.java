package com.ximalaya.ting.android.xmplaysdk;

import android.util.Log;

public class InfoLogger {
    public static void log(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
