/*
 * Holds process-wide settings for the hybrid layer in static fields: the Application, the app
 * name, a debug switch with an optional checker, and the bridge script version. Nothing here is
 * synchronized. The Application must be set before getResourceId or loadVersion can use it.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.component.io.IoUtils;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HybridEnv {
    public interface DebugChecker {
        boolean check();
    }

    private static Application application;
    private static String appName = "ximalaya_android";
    private static boolean debug;
    /**
     * Starts true, matching what isDebugCheckerEnabled returns when no checker is set, so nothing
     * is logged until a checker reports false.
     */
    private static boolean lastDebugState = true;
    private static DebugChecker debugChecker;
    private static String version;


    public static void setDebug(boolean b) {
        debug = b;
    }

    public static boolean isDebug() {
        if (debug) {
            // Only while debug is on, a change in the checker's answer since the last call is
            // logged once; the returned value is still just the debug flag.
            if (lastDebugState != isDebugCheckerEnabled()) {
                lastDebugState = isDebugCheckerEnabled();
                Log.i("HybridEnv", "should remove cache data zip file");
            }
        }

        return debug;
    }

    public static boolean isDebugCheckerEnabled() {
        if (debugChecker != null) {
            return debugChecker.check();
        }

        return true;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setApplication(Application _application) {
        application = _application;
    }

    public static Application getApplication() {
        return application;
    }

    public static int getResourceId(String name, String type) {
        Context context = getApplication();
        if (context != null) {
            String pkgName = context.getPackageName();
            return context.getResources().getIdentifier(name, type, pkgName);
        }
        // -1 means no Application is set, while getIdentifier itself returns 0 for an unknown
        // name.
        return -1;
    }

    public static String loadVersion() {
        if (TextUtils.isEmpty(version)) {
            // The default is stored before reading, so any failure below leaves 1.0.0 cached and
            // later calls do not read the asset again.
            version = "1.0.0";
            InputStream in = null;
            try {
                in = HybridEnv.getApplication().getAssets()
                        .open("ya/ya.js");
                String content = IoUtils.readString(in);

                Pattern pattern = Pattern.compile("version:\\s?('|\")[0-9]+\\.[0-9]+\\.[0-9]+('|\")");
                Matcher matcher = pattern.matcher(content);
                if (matcher.find()) {
                    String v = matcher.group();
                    if (!TextUtils.isEmpty(v)) {
                        // For example, the match version: "2.10.3" loses its key, colon, space and
                        // quotes, leaving 2.10.3.
                        version = v.replaceAll("[^0-9.]", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(in);
            }
        }

        return version;
    }


}
