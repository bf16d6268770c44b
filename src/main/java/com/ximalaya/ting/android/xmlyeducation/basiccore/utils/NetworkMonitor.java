/*
 * Reports the active connection from ConnectivityManager: as a number (0 none, 1 mobile, 2 Wi-Fi)
 * from the singleton, or as a NetworkMode from the static method. It also reads the SIM operator's
 * name. Both connection readers share getActiveInfo and treat a missing or unconnected network as
 * none.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the current connection type and the mobile operator.
 */
public class NetworkMonitor {
    /**
     * Created by the first getInstance call; later calls ignore their context.
     */
    private static NetworkMonitor instance;
    private final Context context;

    /**
     * The numbers getNetworkType returns.
     */
    public enum ConnectionType {
        NETWORKTYPE_INVALID(0),
        NETWORKTYPE_MOBILE(1),
        NETWORKTYPE_WIFI(2);

        private final int value;

        ConnectionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum NetworkMode {
        NONE("none"),
        WIFI("wifi"),
        MOBILE_2G("2g"),
        MOBILE_3G("3g"),
        MOBILE_4G("4g"),
        MOBILE("mobile");

        /**
         * Lower-case label, e.g. "4g".
         */
        public final String modeName;

        NetworkMode(String modeName) {
            this.modeName = modeName;
        }
    }

    private NetworkMonitor(Context context) {
        // Keeps the application context, so the singleton holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    public int getNetworkType() {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return ConnectionType.NETWORKTYPE_INVALID.getValue();
        }
        // Any connected type other than Wi-Fi counts as mobile; Ethernet, for example, also gives
        // 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI
                ? ConnectionType.NETWORKTYPE_WIFI.getValue() : ConnectionType.NETWORKTYPE_MOBILE.getValue();
    }

    public static NetworkMode getNetworkMode(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkMode.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkMode.WIFI;
        }
        // The subtype picks the mobile generation: HSPA gives MOBILE_3G and LTE gives MOBILE_4G.
        // Any subtype not listed, such as a newer one, gives plain MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkMode.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NetworkMode.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkMode.MOBILE_4G;
            default:
                return NetworkMode.MOBILE;
        }
    }

    /**
     * The SIM operator's name, or "" when there is none.
     */
    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager != null ? manager.getSimOperatorName() : null;
        // Null from a missing service or name becomes "", so callers never get null.
        return name != null ? name : "";
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
