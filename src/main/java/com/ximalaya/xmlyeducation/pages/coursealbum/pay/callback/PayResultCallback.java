package com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback;

/**
 * Reports whether a payment succeeded as a single boolean.
 */
public interface PayResultCallback {
    void onPayResult(boolean success);
}
