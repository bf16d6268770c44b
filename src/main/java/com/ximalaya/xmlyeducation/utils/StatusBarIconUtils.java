/*
 * Sets the light-status-bar flag on the activity's decor view, keeping its other UI flags, so the
 * status bar draws dark icons.
 */
package com.ximalaya.xmlyeducation.utils;

import android.app.Activity;
import android.view.View;

/**
 * Dark status bar icons, for light screens.
 */
public class StatusBarIconUtils {
    public static void setDarkStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
