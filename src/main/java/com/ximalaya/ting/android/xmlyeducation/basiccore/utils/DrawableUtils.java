/*
 * Loads a resource drawable with its bounds set to its intrinsic size, and can tint it with a
 * colour resource or a parsed colour string. Both tint paths go through one helper that passes
 * null through.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Drawables with their bounds set to the intrinsic size, plain or tinted.
 */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // A freshly loaded drawable has empty bounds and draws nothing where no view sets
            // them, for example with TextView.setCompoundDrawables.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public static Drawable getTintedDrawable(Context context, int resId, int colorRes) {
        return tint(getDrawable(context, resId), ContextCompat.getColor(context, colorRes));
    }

    /**
     * The colour is a string such as "#FF0000".
     */
    public static Drawable getTintedDrawable(Context context, int resId, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it can't read.
        return tint(getDrawable(context, resId), Color.parseColor(color));
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
