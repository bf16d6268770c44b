/*
 * An activity that receives results from the open SDK's IWXAPI. It rebroadcasts each response
 * inside this process, then closes itself. SendAuth responses go out under the login action with
 * the authorization code added; every other response goes out under the share action. Both carry
 * errorCode and errStr, and incoming requests are ignored.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

public class WXEntryActivity extends AppCompatActivity implements com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {
    private com.tencent.mm.opensdk.openapi.IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String appId = AppConfigUtils.getAppId();
        // Uses the app id and context from AppConfigUtils; handleIntent then routes the launching
        // intent to onReq or onResp on this activity.
        api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(AppConfigUtils.getContext(), appId, true);
        api.registerApp(appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an already running instance are handled the same way as the one in
        // onCreate.
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp baseResp) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        if (baseResp instanceof com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) {
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", baseResp.errCode);
            bundle.putString("errStr", baseResp.errStr);
            // If reading the code throws, the code extra is left out and the broadcast is still
            // sent.
            try {
                bundle.putString("code", ((com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) baseResp).code);
            } catch (Exception e) {
            }
            intent.setAction("com.ximalaya.ting.android.xmlyeducation.wxloginAction");
            intent.putExtras(bundle);
            // LocalBroadcastManager delivers only to receivers registered in this process.
            lbm.sendBroadcast(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", baseResp.errCode);
            bundle.putString("errStr", baseResp.errStr);
            intent.setAction("com.ximalaya.ting.android.xmlyeducation.wxshareAction");
            intent.putExtras(bundle);
            lbm.sendBroadcast(intent);
        }
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity; before Jelly Bean only this activity finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }
}
