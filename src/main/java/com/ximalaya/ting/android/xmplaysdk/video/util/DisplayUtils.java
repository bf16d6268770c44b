/*
 * Converts between dp and pixels with the screen density.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.content.Context;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds: 7dp at density 1.5 is 10.5, giving 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
