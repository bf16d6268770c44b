package com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback;

/**
 * Receives PayActivity's payment outcome when its source is 3.
 */
public interface ThirdPayCallback {
    public void onThirdPayResult(boolean paySuccess);
}
