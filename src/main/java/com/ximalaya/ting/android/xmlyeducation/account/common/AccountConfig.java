package com.ximalaya.ting.android.xmlyeducation.account.common;

import android.content.Context;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AppConfigUtils;

/**
 * The account library's configuration, set once by AccountManager.init. The app key doubles as
 * the key the stored account is encrypted with; QQ and WeChat use the app ids of the share
 * configuration, Weibo the config's client id and redirect URI.
 */
public class AccountConfig {
    private static AccountOptions config;

    public static void init(AccountOptions accountConfig) {
        config = accountConfig;
    }

    public static Context getContext() {
        return config != null ? config.application : null;
    }

    public static String getEncryptKey() {
        return config != null ? config.appKey : null;
    }

    public static String getQqAppId() {
        return AppConfigUtils.getQqAppId();
    }

    public static String getWechatAppId() {
        return AppConfigUtils.getWeixinAppId();
    }

    public static String getSinaAppKey() {
        return config != null ? config.clientId : null;
    }

    public static String getSinaRedirectUrl() {
        return config != null ? config.redirectUri : null;
    }
}
