// Stand-in for the audio player SDK's Logger (com.ximalaya.ting.android.opensdk, not served).
package com.ximalaya.ting.android.opensdk.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
