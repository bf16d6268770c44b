// Stand-in for the audio player SDK's NetworkType (com.ximalaya.ting.android.opensdk, not served):
// the kind of the active network, read from ConnectivityManager.
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Classifies the active connection read from ConnectivityManager: no manager, no active network or
 * a disconnected one gives invalid, Wi-Fi gives Wi-Fi, and any other connected type counts as
 * mobile.
 */
public class NetworkType {
    public enum NetWorkType {
        NETWORKTYPE_INVALID,
        NETWORKTYPE_WIFI,
        NETWORKTYPE_MOBILE
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static NetWorkType getNetWorkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return NetWorkType.NETWORKTYPE_INVALID;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkType.NETWORKTYPE_WIFI : NetWorkType.NETWORKTYPE_MOBILE;
    }

    public static boolean isConnectTONetWork(Context context) {
        return activeInfo(context) != null;
    }

    public static boolean isConnectToWifi(Context context) {
        return getNetWorkType(context) == NetWorkType.NETWORKTYPE_WIFI;
    }

    public static boolean isConnectMOBILE(Context context) {
        return getNetWorkType(context) == NetWorkType.NETWORKTYPE_MOBILE;
    }
}
