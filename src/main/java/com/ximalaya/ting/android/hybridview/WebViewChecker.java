/*
 * Decides whether the installed Android System WebView package counts as upgraded and caches the
 * first definite answer in a static Boolean. Below Lollipop the answer is false. Otherwise the
 * package's version code is compared with a fixed threshold.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class WebViewChecker {

    private static Boolean upgradeChecked;

    public static boolean isWebViewUpgraded(Context context) {
        if(upgradeChecked != null) {
            return upgradeChecked.booleanValue();
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            upgradeChecked = false;
            return upgradeChecked.booleanValue();
        }
        // A null context returns false without caching, so a later call that passes a context
        // still checks.
        if(context == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            Log.d("comp_webview_patch", "Android System WebView version name: "+info.versionName);
            Log.d("comp_webview_patch", "Android System WebView version code: "+ info.versionCode);
            if(info.versionCode <= 246011700) {
                upgradeChecked = false;
            } else {
                upgradeChecked = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("webbug", "Android System WebView is not found");
            upgradeChecked = false;
        } catch (Exception e) {
            upgradeChecked = true;
        } catch (Error err) {
            upgradeChecked = true;
        }
        return upgradeChecked;
    }
}
