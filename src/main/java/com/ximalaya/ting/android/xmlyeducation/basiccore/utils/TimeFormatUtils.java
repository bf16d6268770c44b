package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats dates, play times, durations and byte sizes for display.
 */
public class TimeFormatUtils {

    /**
     * Formats a timestamp in milliseconds with the given SimpleDateFormat pattern.
     */
    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    public static String formatDate(long timeMillis) {
        return format(timeMillis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatDuration(long duration, TimeUnit unit) {
        long seconds = unit.toSeconds(duration);
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, rest);
    }

    public static String formatDuration(int duration, TimeUnit unit) {
        return formatDuration((long) duration, unit);
    }

    /**
     * Play position in seconds as "mm:ss".
     */
    public static String formatTime(float seconds) {
        long total = (long) seconds;
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }

    /**
     * Style 0 is "mm:ss" (minutes may pass 59); any other style adds hours as "HH:mm:ss".
     */
    public static String formatTimeWithStyle(double seconds, int style) {
        long total = seconds < 0 ? 0 : (long) seconds;
        if (style == 0) {
            return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
        }
        return formatDuration(total, TimeUnit.SECONDS);
    }

    /**
     * Bytes as B, K, M or G with one decimal above bytes.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1fG", size / (1024f * 1024 * 1024));
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    /**
     * Shows text in the title with the badge beside its first line: the badge takes the title's
     * line height.
     */
    public static void attachTitleBadge(ImageView badge, TextView title, String text) {
        badge.getLayoutParams().height = title.getLineHeight();
        badge.setAdjustViewBounds(true);
        badge.requestLayout();
        title.setText(text);
    }
}
