// Stand-in for the audio player SDK's BaseCall (com.ximalaya.ting.android.opensdk, not served):
// keeps the application context the SDK's requests run with.
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;

public class BaseCall {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
