/*
 * A response whose JSON text is rawJson when that is non-empty, and otherwise the inherited
 * toString serialization.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;

public class CachedNativeResponse extends NativeResponse {

    private String rawJson;

    protected CachedNativeResponse() {
        super(0, null);
    }

    public String getResponseJson() {
        if(!TextUtils.isEmpty(rawJson)) {
            return rawJson;
        }
        return toString();
    }
}
