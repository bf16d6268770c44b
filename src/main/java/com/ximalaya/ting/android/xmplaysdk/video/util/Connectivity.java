/*
 * Answers whether a connected network exists, either on the shared VideoConfig context or as Wi-Fi
 * on a given context.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ximalaya.ting.android.xmplaysdk.video.VideoConfig;

public class Connectivity {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Null for a null context, no ConnectivityManager, no active network or one not connected,
        // so callers need only a null check.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable() {
        return activeInfo(VideoConfig.context) != null;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
