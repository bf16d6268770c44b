package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.content.Context;

/**
 * Holds the share SDK configuration: appId is the WeChat app id, appKey the QQ app id.
 */
public class AppConfigUtils {
    private static AppConfig config;

    public static void init(AppConfig appConfig) {
        config = appConfig;
    }

    public static Context getContext() {
        return config != null ? config.application : null;
    }

    public static String getAppId() {
        return config != null ? config.appId : null;
    }

    public static String getWeixinAppId() {
        return getAppId();
    }

    public static String getQqAppId() {
        return config != null ? config.appKey : null;
    }
}
