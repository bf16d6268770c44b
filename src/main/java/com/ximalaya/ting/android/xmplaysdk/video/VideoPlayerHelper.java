package com.ximalaya.ting.android.xmplaysdk.video;

import android.content.Context;

/**
 * Sets up the video player once per process.
 */
public class VideoPlayerHelper {

    public static void init(Context context, String userAgent) {
        VideoConfig.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        VideoConfig.userAgent = userAgent;
    }
}
