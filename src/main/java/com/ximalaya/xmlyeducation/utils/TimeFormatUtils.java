/*
 * Turns numbers into display text: durations go through formatDuration, byte counts through
 * formatFileSize, and epoch milliseconds through SimpleDateFormat, while toHtml wraps an html
 * fragment in a full page. The other duration, size and date methods only convert their argument
 * and delegate, so changing the core formatters changes them all. Every number is formatted with
 * Locale.CHINA, so digits and the decimal point don't follow the device locale.
 */
package com.ximalaya.xmlyeducation.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Text for durations (mm:ss, or H:mm:ss from an hour on), file sizes (K, M, G) and dates, and
 * the html page a course intro is shown in.
 */
public class TimeFormatUtils {

    /**
     * Splits the total seconds into hours, minutes within the hour and leftover seconds: 3725
     * seconds gives 1, 2 and 5 and prints 1:02:05, while 125 seconds prints 02:05. toSeconds drops
     * any part below a second, and hours are not padded.
     */
    public static String formatDuration(long duration, TimeUnit unit) {
        long seconds = unit.toSeconds(duration);
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
    }

    public static String format(long duration, TimeUnit unit) {
        return formatDuration(duration, unit);
    }

    /**
     * The cast truncates toward zero, so 59.9 seconds shows as 00:59.
     */
    public static String formatTimeWithStyle(double seconds, int style) {
        return formatDuration((long) seconds, TimeUnit.SECONDS);
    }

    public static String formatTime(float seconds) {
        return formatDuration((long) seconds, TimeUnit.SECONDS);
    }

    /**
     * The steps are powers of 1024, so 1536 bytes gives 1.5K; the gigabyte branch keeps two
     * decimals instead of one.
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fK", bytes / 1024.0);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fM", bytes / 1024.0 / 1024);
        }
        return String.format(Locale.CHINA, "%.2fG", bytes / 1024.0 / 1024 / 1024);
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    public static String format(long time, String pattern) {
        // Builds a new formatter on each call, using the device's default time zone; a pattern
        // that is not valid makes the constructor throw.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatDate(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** Wraps an html fragment in a page that fits the screen width. */
    public static String toHtml(String body) {
        // A null body gives an empty page; the style limits images to the screen width and breaks
        // long words.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto}body{word-wrap:break-word}</style></head><body>"
                + (body == null ? "" : body) + "</body></html>";
    }
}
