package com.ximalaya.xmlyeducation.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Status bar helpers: a transparent bar the content draws under, its colour, and its height.
 * The last activity styled here is the one setStatusBarBackground paints.
 */
public class StatusBarUtils {
    /** Height of the status bar in px, known once getStatusBarHeight has run. */
    public static int statusBarHeight;
    /** Whether the bar can show dark icons (Android 6 and later). */
    public static boolean darkModeSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static boolean isDarkStatusBarSupported(Window window) {
        return window != null && darkModeSupport;
    }

    public static void setTransparentStatusBar(Activity activity) {
        current = new WeakReference<>(activity);
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        current = new WeakReference<>(activity);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setStatusBarBackground(int color) {
        Activity activity = current.get();
        if (activity != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** Lays a drawable under the transparent bar, at the given alpha (0..255). */
    public static void setStatusBarDrawableAlpha(Activity activity, int drawableRes, int alpha) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
        if (drawable != null) {
            drawable.mutate().setAlpha(alpha);
            activity.getWindow().setBackgroundDrawable(drawable);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(id);
        }
        return statusBarHeight;
    }

    /** Moves the view's content below a transparent status bar. */
    public static void applyStatusBarPadding(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(activity),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
