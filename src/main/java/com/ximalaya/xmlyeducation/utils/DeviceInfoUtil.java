/*
 * Gathers device and app details for outgoing requests and caches most of them. getDeviceToken
 * builds a UUID from telephony and Android ids and keeps it in a static field and in shared
 * preferences, so hasDeviceToken and later calls reuse it. getSystemInfo joins app version,
 * network type, model and that token into one string, built once. The MAC helpers prefer a stored
 * address, else query Wi-Fi or the wlan0 interface depending on API level.
 */
package com.ximalaya.xmlyeducation.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.httputil.util.BASE64Encoder;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.xmlyeducation.config.AppConfig;
import com.ximalaya.xmlyeducation.config.AppConfigManager;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceInfoUtil {
    /**
     * Empty means not yet read; getAppVersion fills it and retries on later calls while it stays
     * empty or null.
     */
    private static String appVersion = "";
    /**
     * Shared by getDeviceToken and hasDeviceToken; null until one of them loads or builds it.
     */
    private static String deviceToken;
    public static String encodedMacAddress;

    /**
     * Loads the token from preferences when the static cache is empty but never creates one, so
     * this reports false until getDeviceToken has stored a token.
     */
    public static boolean hasDeviceToken(Context context) {
        if (TextUtils.isEmpty(deviceToken)) {
            SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context.getApplicationContext());
            if (util != null) {
                deviceToken = util.getString("device_token_SharedPreference");
            }
        }
        return !TextUtils.isEmpty(deviceToken);
    }

    @Nullable
    public static String getScreenSize(@NonNull Context context) {
        Resources resources = context.getResources();
        if (resources == null){
            return null;
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int height =  displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Width then height in pixels, for example "1080,1920".
        return width + "," + height;
    }

    @Nullable
    public static String getEncodedManufacturer() {
        String str = android.os.Build.MANUFACTURER;
        try {
            // URL-encoding turns characters such as a space into "+" so the maker name fits in a
            // query string; if the charset is unsupported, the raw name is returned.
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
    }

 public static String getDeviceToken(Context context) {
        if (context == null){
            return "";
        }
     if (!TextUtils.isEmpty(deviceToken)) {
         return deviceToken;
     }

     String spKey = "device_token_SharedPreference";
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        if (util != null) {
            deviceToken = util.getString(spKey);
            if (!TextUtils.isEmpty(deviceToken)){
                return deviceToken;
            }
        }

        String subscriberId = "";
        String serial = "";

        TelephonyManager tel;
        try {
            tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tel != null) {
                // Concatenating with "" turns a null id into the text "null", so the hashes below
                // always have a string; a thrown exception leaves both values empty.
                subscriberId = "" + tel.getDeviceId();
                serial = "" + tel.getSimSerialNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String androidId;
        try {
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            androidId = "";
        }

        // The int hash is widened to long with sign extension, so a negative hash fills the upper
        // 32 bits with ones.
        long mostSigBits = androidId.hashCode();
        // The serial hash is masked to the low 32 bits and the subscriber hash is shifted into the
        // high 32. For example, hashes 5 and 2 give 0x0000000200000005 before the constant's hash
        // is ORed in; a negative constant would sign-extend and set every high bit.
        long leastSigBits = (serial.hashCode() & 0xffffffffL) | ((long) subscriberId.hashCode() << 32) | "bily".hashCode();

        // The UUID only holds the two longs as 128 bits, giving the usual dashed text; saving it
        // lets the same value come back after a restart.
        deviceToken = new UUID(mostSigBits, leastSigBits).toString();

        if (util != null) {
            util.saveString(spKey, deviceToken);
        }
        return deviceToken;
    }

    public static String getUserAgent() {
        StringBuilder sb = new StringBuilder();
      AppConfig config = AppConfigManager.INSTANCE.getConfig();
      // Produces, for example, "xmcampus(<environment>)/2.0.1/android_1", with android_4 when the
      // config is not the default client. The version segment is fixed text, not getAppVersion.
      return sb.append("xmcampus(").append(config.getEnvironment()).append(")").append("/").append("2.0.1")
          .append("/").append("android_").append(config.isDefaultClient() ? "1" : "4").toString();
    }

    public static String systemInfo;

    public static String getSystemInfo(Context context) {
        // Built once and cached, so the network type seen on the first call stays in the string
        // after the connection changes.
        if (!TextUtils.isEmpty(systemInfo)) {
            return systemInfo;
        }

        String appName = "bily";
        String environment = AppConfigManager.INSTANCE.getConfig().getEnvironment();
        String appVersion = getAppVersion() + "/";
        String networkType = getNetworkType(context) + "/";
        String deviceInfo = android.os.Build.MODEL + "(" + Build.VERSION.SDK_INT + ")" + android.os.Build.VERSION.RELEASE + "/";
        // Shape is
        // bily(<env>)/<version>/<network>/<model>(<sdk>)<release>/android_release/<token>.
        String userAgent = appName + "(" + environment + ")/" + appVersion + networkType + deviceInfo + "android_release/" + getDeviceToken(context);

        systemInfo = userAgent;
        return systemInfo;
    }

    public static String getAppVersion() {
        if (TextUtils.isEmpty(appVersion)) {
            try {
                // A null versionName leaves the cache null, which TextUtils.isEmpty treats as
                // empty, so the lookup is retried next call.
                appVersion = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionName;
                if (!TextUtils.isEmpty(appVersion)) {
                    // 如果版本号超过三段，只保留前三段
                    String[] segments = appVersion.split("\\.");
                    if (segments != null && segments.length > 3) {
                        StringBuilder builder = null;
                        for (int i = 0; i < 3; i++) {
                            if (builder == null){
                                builder = new StringBuilder();
                                builder.append(segments[i]);
                            } else {
                                builder.append(".").append(segments[i]);
                            }
                        }
                        if (builder != null){
                            appVersion = builder.toString();
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appVersion;
    }

    public static String getNetworkType(Context context) {
        // Result is "WIFI", "2G", "3G", "4G", the raw mobile subtype name, or an empty string when
        // nothing is connected or the network is neither Wi-Fi nor mobile.
        String netType = "";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {

            if (info.getType() == ConnectivityManager.TYPE_WIFI) { //WIFI

                netType = "WIFI";

            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) { //MOBILE

                int subType = info.getSubtype();
                netType = info.getSubtypeName();
                Log.e("cocos2d-x", "Network getSubtypeName : " + netType);


                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "2G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = "4G";
                        break;

                    default:
                        // Unmapped subtypes are matched by name: TD-SCDMA, WCDMA or CDMA2000, in
                        // any case, become 3G; anything else keeps the name the system reported.
                        if (netType.equalsIgnoreCase("TD-SCDMA")
                                || netType.equalsIgnoreCase("WCDMA")
                                || netType.equalsIgnoreCase("CDMA2000")) {
                            netType = "3G";
                        }
                        break;
                }

                Log.e("cocos2d-x", "Network getSubtype : " + Integer.valueOf(subType).toString());
            }
        }

        Log.e("cocos2d-x", "Network Type : " + netType);
        return netType;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Uses isAvailable rather than isConnected, so this can be true for a network that is
            // possible but not yet connected, unlike getNetworkType.
            return activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;

        } else {
            return false;
        }
    }

    public static String getEncodedMacAddress(Context context) {
        String mac = getMacAddress(context);
        // An empty MAC is returned without touching the cache, so a later call can still fill it
        // once an address is found.
        if (TextUtils.isEmpty(mac)) {
            return mac;
        }
        if (!TextUtils.isEmpty(encodedMacAddress)) {
            return encodedMacAddress;
        }
        // Colons are stripped first, so "02:00:AB" reaches HexUtils.hexToBytes as "0200AB", and
        // its bytes are Base64-encoded.
        encodedMacAddress = BASE64Encoder.encode(HexUtils.hexToBytes(mac.replace(":", "")));
        return encodedMacAddress;
    }

    public static String getMacAddress(Context context) {
        String key = "KEY_MAC_ADDRESS";
        String macAddress = SharedPreferencesUtil.getInstance(context).getString(key);
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        // From Android M on, the address is read from wlan0 only while Wi-Fi is connected;
        // otherwise nothing is saved and the stored empty value is returned, so a later call tries
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (NetworkType.isConnectToWifi(context)) {
                macAddress = getWlanMacAddress();
                SharedPreferencesUtil.getInstance(context).saveString(key, macAddress);
            }
        } else {
            // Below M, the address comes from WifiManager connection info and is saved whatever it
            // is, even empty.
            macAddress = getWifiMacAddress(context);
            SharedPreferencesUtil.getInstance(context).saveString(key, macAddress);

        }
        return macAddress;
    }

    private static String getWifiMacAddress(Context context) {
        // wifi mac地址
        if (context == null) {
            return "";
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null){
            return "";
        }

        WifiInfo info = null;
        try{
             info = wifi.getConnectionInfo();
        } catch (Exception e){
            e.printStackTrace();
        }

        if (info != null) {
            return info.getMacAddress();
        }
        return "";
    }

    //获取wlan0网卡的mac地址
    private static String getWlanMacAddress() {
        String macSerial = null;
        String str = "";
        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces =
                    NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (networkInterfaces == null){
            return "";
        }

        // Every interface is formatted, but only the one named wlan0 is kept, so the result is
        // null when no such interface exists.
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaces.nextElement();
            if (networkInterface == null) {
                continue;
            }
            byte[] macAddress  = new byte[0];
            try {
                macAddress = networkInterface.getHardwareAddress() ;
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (macAddress == null || macAddress.length == 0){
                continue;
            }

            StringBuilder sb = new StringBuilder() ;
            for(byte b: macAddress){
                // %02X prints each byte as two upper-case hex digits, negative bytes included, so
                // {0x02, 0x00, (byte) 0xFF} gives "02:00:FF:" before the trailing colon is
                // removed.
                sb.append( String.format("%02X:", b)) ;
            }
            if(sb.length()>0){
                sb.deleteCharAt(sb.length()-1) ;
            }
            str = sb.toString();
            if ("wlan0".equals(networkInterface.getName())) {
                macSerial = str;
            }
        }
        return macSerial;
    }
}
