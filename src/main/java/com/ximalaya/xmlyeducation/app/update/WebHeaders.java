/*
 * Builds the Cookie and User-Agent header values that UpdateManager.checkVersion attaches to its
 * version request. The cookie is rebuilt on each call from device and app details, while the user
 * agent is built once and then cached in a static field.
 */
package com.ximalaya.xmlyeducation.app.update;

import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.xmlyeducation.utils.DeviceInfoUtil;

import java.net.URLEncoder;

public class WebHeaders {

    private static String userAgent;

    /**
     * Separators are always written, so an empty token or version leaves an empty field and later
     * fields keep their places, e.g. "1&_device=android&&2.3.1;impl=...".
     */
    public static String getCookie() {
        StringBuilder cookieBuilder = new StringBuilder();
        cookieBuilder.append(1)
                .append("&_device=")
                .append("android")
                .append("&");
        String deviceToken = DeviceInfoUtil.getDeviceToken(BaseApplication.getInstance());
        if (!TextUtils.isEmpty(deviceToken)) {
            cookieBuilder.append(deviceToken);
        }
        cookieBuilder.append("&");
        final String appVersion = DeviceInfoUtil.getAppVersion();
        if (!TextUtils.isEmpty(appVersion)) {
            cookieBuilder.append(appVersion);
        }
        cookieBuilder.append(";")
                .append("impl=").append(getAppPackage()).append(";")
                .append("osversion=").append(Build.VERSION.SDK_INT).append(";")
                .append("");
        // Any exception while reading the encoded MAC address is swallowed, so the cookie is still
        // produced without that value.
        try {
            String encodedMacAddress = DeviceInfoUtil.getEncodedMacAddress(BaseApplication.getInstance());
            if (!TextUtils.isEmpty(encodedMacAddress)) {
                cookieBuilder.append(encodedMacAddress);
            }
        } catch (Exception e) {
        }
        cookieBuilder.append(";")
                .append("channel=").append("corp").append(";").append("domain=.audioapp.example;path=/;");
        return cookieBuilder.toString();
    }


    /**
     * Built on the first call as "ting_<version>(<model>,Android<sdk>)", e.g. model "Pixel 3" on
     * SDK 28 gives "ting_2.3.1(Pixel+3,Android28)". URLEncoder turns the space into "+", and if
     * encoding throws, the model is left out.
     */
    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            StringBuilder userAgentBuilder = new StringBuilder();
            userAgentBuilder.append("ting_").append(DeviceInfoUtil.getAppVersion()).append("(");
            try {
                userAgentBuilder.append(URLEncoder.encode(Build.MODEL, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            userAgentBuilder.append(",")
                    .append("Android" + Build.VERSION.SDK_INT)
                    .append(")");
            userAgent = userAgentBuilder.toString();
        }
        return userAgent;
    }

    /**
     * Supplies the package name for the cookie's impl field.
     */
    private static String getAppPackage() {
        return BaseApplication.getInstance().getPackageName();
    }
}
