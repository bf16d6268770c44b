package com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback;

import com.ximalaya.xmlyeducation.wxapi.WXPayEntryActivity;

/**
 * Delivers a WeChat payment error code; PayActivity treats 0 as success.
 */
public interface WxPayCallback {
    void onWxPayResult(WXPayEntryActivity wxPayEntryActivity, int errCode);
}
