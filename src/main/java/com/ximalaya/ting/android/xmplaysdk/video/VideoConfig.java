package com.ximalaya.ting.android.xmplaysdk.video;

import android.content.Context;

/**
 * Settings of the video player: the application context and the user agent sent with requests.
 */
public class VideoConfig {
    public static Context context;
    public static String userAgent;
}
