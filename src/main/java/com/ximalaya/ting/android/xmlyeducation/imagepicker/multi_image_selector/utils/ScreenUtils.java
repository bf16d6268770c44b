/*
 * Returns the display's width and height in pixels from the resources' DisplayMetrics, as a Point
 * with x the width.
 */
package com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
