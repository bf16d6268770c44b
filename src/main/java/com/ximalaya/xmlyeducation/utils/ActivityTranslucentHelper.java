/*
 * Turns an activity translucent by calling Activity's hidden convertToTranslucent method through
 * reflection. From Lollipop on, it also passes the activity's own ActivityOptions, read through
 * the hidden getActivityOptions; below Lollipop it passes only a null listener. Every failure is
 * swallowed, so the activity is simply left as it was.
 */
package com.ximalaya.xmlyeducation.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 通过反射调用系统隐藏方法，将activity转换为透明
 */
public class ActivityTranslucentHelper {
    public static void makeTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            makeTranslucentWithOptions(activity);
        } else {
            makeTranslucentLegacy(activity);
        }
    }

    public static void makeTranslucentLegacy(Activity activity) {
        try {
            // The listener type is a nested class of Activity, found by a simple-name match. The
            // last match wins; if none matches, aClass stays null and the lookup below fails into
            // the catch.
            Class[] classes = Activity.class.getDeclaredClasses();
            Class aClass = null;
            for (Class clazz :
                    classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    aClass = clazz;
                }
            }
            Method convertToTranslucent =
                    Activity.class.getDeclaredMethod("convertToTranslucent", aClass);
            convertToTranslucent.setAccessible(true);
            // The null is wrapped in an array so it reaches the method as one null argument; a
            // bare null would be read as an empty argument list.
            convertToTranslucent.invoke(activity, new Object[]{null});
        } catch (Throwable ignore) {
        }
    }

    private static void makeTranslucentWithOptions(Activity activity) {
        try {
            Method getActivityOptions =
                    Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            Class[] classes = Activity.class.getDeclaredClasses();
            Class aClass = null;
            for (Class clazz :
                    classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    aClass = clazz;
                }
            }
            Method convertToTranslucent =
                    Activity.class.getDeclaredMethod("convertToTranslucent",
                            aClass, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable ignore) {
        }
    }
}
