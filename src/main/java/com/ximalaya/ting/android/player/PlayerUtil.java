/*
 * Player helpers for three jobs: checking the device's CPU ABIs, opening an HTTP connection that
 * follows redirects one hop at a time, and naming the cache file that holds a piece of an HLS
 * stream. The cache path is built from XMediaPlayerConstants.getCacheDir, so resetCacheDir has to
 * have run for the file to land in the player cache directory.
 */
package com.ximalaya.ting.android.player;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

public class PlayerUtil {

    public static boolean isX86Arch() {
        // Only the first, preferred ABI counts; an empty ABI list returns false.
        return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("x86");
    }

    public static boolean isArmV7Plus() {
        // Any listed ABI that is armeabi-v7a or arm64-v8a is enough for true.
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("armeabi-v7a".equals(abi) || "arm64-v8a".equals(abi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a connection to url[0], following up to maxRedirects redirects by hand; url[0] is
     * replaced by the url finally answered. Null when the url cannot be opened.
     */
    public static HttpURLConnection getConnectionUseDnsCache(String[] url, Map<String, String> headers, int maxRedirects, boolean post) throws IOException {
        // maxRedirects 2 allows three requests, the first plus two redirects; if the third answer
        // still redirects, the loop ends and null is returned.
        for (int i = 0; i <= maxRedirects; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Redirects are followed by hand so that url[0] can tell the caller where the final
            // answer came from.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // A non-3xx answer, or a 3xx without a Location header, is returned as is, still
            // connected.
            if (code / 100 != 3 || location == null) {
                return connection;
            }
            connection.disconnect();
            url[0] = new URL(new URL(url[0]), location).toString();
        }
        return null;
    }

    /**
     * The file a downloaded piece of an HLS stream is kept in: the MD5 of its url in the cache
     * directory.
     */
    public static String getHlsFilePath(String url) {
        String name;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                // Each digest byte becomes two lowercase hex digits, so the name has 32
                // characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            name = sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Falls back to the hex form of the string's hash code when MD5 or UTF-8 is
            // unavailable.
            name = Integer.toHexString(url.hashCode());
        }
        return new File(XMediaPlayerConstants.getCacheDir(), name).getAbsolutePath();
    }
}
