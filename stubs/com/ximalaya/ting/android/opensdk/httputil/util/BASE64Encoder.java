// Stand-in for the audio player SDK's BASE64Encoder (com.ximalaya.ting.android.opensdk, not served).
package com.ximalaya.ting.android.opensdk.httputil.util;

import android.util.Base64;

public class BASE64Encoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
