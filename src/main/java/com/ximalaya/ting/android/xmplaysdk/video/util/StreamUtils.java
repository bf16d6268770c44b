/*
 * Closes a stream quietly: null is ignored and an IOException is only printed, never thrown.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
