// Stand-in for the old Weibo SDK class com.sina.weibo.sdk.auth.sso.SsoHandler (not in the served
// SDK). A plain stand-in: there is no Weibo client to sign in with, so authorize reports a failure
// to its listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("微博客户端不可用", "-1"));
    }

    /**
     * Nothing was started for a result, so there is nothing to pass on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
