/*
 * Debug logging for the replay engine under the tag SAEngine, off until setEnable(true). The flag
 * is static, so it holds for every engine.
 */
package com.ixtavan.player.sae;

import android.util.Log;

public class SAELogger {
    private static boolean enable = false;

    public static void setEnable(boolean isEnable) {
        enable = isEnable;
    }

    static void log(String message) {
        if (enable) {
            Log.d("SAEngine", message);
        }
    }
}
