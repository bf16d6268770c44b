package com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback;

/**
 * Receives PayActivity's payment outcome when its source is 1.
 */
public interface FirstPayCallback {
    public void onFirstPayResult(boolean paySuccess);
}
