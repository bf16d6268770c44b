/*
 * Static helpers: toCacheKey turns a url into a hex MD5 string, formatTime hands milliseconds to
 * format for clock text, and the rest read the orientation of an Activity or set or clear its
 * full-screen window flag.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time texts, cache keys and the screen orientation helpers of the video player.
 */
public class TimeFormatter {

    /**
     * The cache key of a url: its MD5 in hex.
     */
    public static String toCacheKey(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(url.getBytes("UTF-8"))) {
                // Masking with 0xff keeps negative bytes positive, so each of the 16 digest bytes
                // gives two hex digits, 32 characters in all.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The fallback key is the decimal String hash code, which can be negative and differs
            // in form from the hex key.
            return String.valueOf(url.hashCode());
        }
    }

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on.
     */
    public static String formatTime(long ms) {
        return format(ms, TimeUnit.MILLISECONDS);
    }

    public static String format(long time, TimeUnit unit) {
        // Negative times become 0 and toSeconds drops the fraction, so 59999 ms shows as 00:59.
        long totalSeconds = Math.max(0, unit.toSeconds(time));
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        // 3725000 ms is 3725 s: 1 hour, 2 minutes, 5 seconds, printed 1:02:05; under an hour the
        // hours are left out.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 0 (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) in landscape, 1 (portrait) otherwise.
     */
    public static int getOrientation(Activity activity) {
        return isLandscape(activity) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
