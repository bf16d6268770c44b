package com.ximalaya.xmlyeducation.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.a.a.f.a;
import com.tencent.a.a.f.b;
import com.tencent.a.a.f.d;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.coursealbum.PayCallbackRegistry;

/**
 * 微信支付回调接口
 */

public class WXPayEntryActivity extends Activity implements b {

    private a api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        api = d.a(this, "YOUR_WECHAT_APP_ID");
        api.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the intent handed on below.
        setIntent(intent);
        api.a(intent, this);
    }

    @Override
    public void a(com.tencent.a.a.b.a baseReq) {

    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void a(com.tencent.a.a.b.b baseResp) {
        // The logged value and the one passed to onPayResult are the same field.
        Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + baseResp.a);

        PayCallbackRegistry.getInstance().refundListener.onPayResult(this, baseResp.a);

        // The activity closes as soon as the result is passed on, so the result layout is shown
        // only briefly.
        finish();

    }
}
