package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

/**
 * Wraps an HTML fragment into a page that fits the screen width.
 */
public class HtmlUtils {

    public static String formatContent(String content) {
        return "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;}body{word-wrap:break-word;}</style>"
                + "</head><body>" + (content == null ? "" : content) + "</body></html>";
    }
}
