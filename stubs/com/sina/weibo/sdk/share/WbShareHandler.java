// Stand-in for the old Weibo SDK class com.sina.weibo.sdk.share.WbShareHandler (not in the served
// SDK). A plain stand-in: there is no Weibo client to share with, so a share is answered as failed,
// on the main thread, to the activity when it is the share callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        if (activity instanceof WbShareCallback) {
            final WbShareCallback callback = (WbShareCallback) activity;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onWbShareFail();
                }
            });
        }
    }

    /**
     * No share was handed out, so a returning intent carries no result.
     */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
