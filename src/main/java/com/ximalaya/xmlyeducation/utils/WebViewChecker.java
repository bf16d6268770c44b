/*
 * Decides whether a WebView patch is needed from the Android version and the installed
 * com.google.android.webview package, and keeps the answer in a static field for later calls.
 */
package com.ximalaya.xmlyeducation.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class WebViewChecker {

    private static Boolean cachedResult;

    /**
     * Below Lollipop, a missing package or a version code at or below 246011700 all give false;
     * any other exception or error, or a higher version code such as 246011800, gives true.
     */
    public static boolean needsWebViewPatch(Context context) {
        if (cachedResult != null) {
            return cachedResult.booleanValue();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cachedResult = Boolean.FALSE;
            return cachedResult.booleanValue();
        }

        // A null context returns false without caching it, so a later call with a context still
        // checks the package.
        if (null == context) {
            return false;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            Log.d("comp_webview_patch", "Android System WebView version name: " + packageInfo.versionName);
            Log.d("comp_webview_patch", "Android System WebView version code: " + packageInfo.versionCode);
            if (packageInfo.versionCode <= 246011700) {
                cachedResult = Boolean.FALSE;
                return cachedResult.booleanValue();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("webbug", "Android System WebView is not found");
            cachedResult = Boolean.FALSE;
            return cachedResult.booleanValue();
        } catch (Exception e) {
            cachedResult = Boolean.TRUE;
            return cachedResult.booleanValue();
        } catch (Error error) {
            cachedResult = Boolean.TRUE;
            return cachedResult.booleanValue();
        }

        cachedResult = Boolean.TRUE;
        return cachedResult.booleanValue();
    }

}
