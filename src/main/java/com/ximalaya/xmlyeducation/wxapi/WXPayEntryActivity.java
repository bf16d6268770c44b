/*
 * Receives WeChat payment results: the activity shows the pay_result layout, hands its launching
 * intent and any later one to the WeChat SDK, and when onResp is called passes errCode to the
 * refund listener held by PayCallbackRegistry, then finishes.
 */
package com.ximalaya.xmlyeducation.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.coursealbum.PayCallbackRegistry;

/**
 * 微信支付回调接口
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent dispatches the intent's content to onReq or onResp of this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent before the SDK handles it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onResp(BaseResp baseResp) {
        // The logged value and the one passed to onWxPayResult are the same field.
        Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + baseResp.errCode);

        // refundListener must be set before the result arrives, since it is called without a null
        // check.
        PayCallbackRegistry.getInstance().refundListener.onWxPayResult(this, baseResp.errCode);

        // Finishes right after forwarding so the result screen does not stay open.
        finish();

    }
}
