/*
 * Converts dp to whole pixels for a context, rounding half up: 10 dp at density 2.75 gives 27.5 +
 * 0.5 = 28.
 */
package com.ximalaya.ting.android.hybridview.util;

import android.content.Context;

public class ScreenUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
