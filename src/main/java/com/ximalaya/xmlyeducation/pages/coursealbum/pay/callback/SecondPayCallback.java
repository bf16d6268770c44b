package com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback;

/**
 * Receives PayActivity's payment outcome when its source is 2.
 */
public interface SecondPayCallback {
    public void onSecondPayResult(boolean paySuccess);
}
