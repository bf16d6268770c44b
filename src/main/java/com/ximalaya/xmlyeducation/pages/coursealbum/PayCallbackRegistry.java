/*
 * Holds payment-related callbacks in one shared instance that getInstance creates on first use and
 * then reuses. Each slot is a public field that starts null and is replaced whenever its setter is
 * called. Only the most recent registration per slot is kept, so readers must check for null
 * before calling a listener.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback.FirstPayCallback;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback.PayResultCallback;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback.SecondPayCallback;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback.ThirdPayCallback;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback.WxPayCallback;

public class PayCallbackRegistry {

    /**
     * Stays null until the first getInstance call; every later call returns the same object.
     */
    private static PayCallbackRegistry instance;
    public PayListener payListener = null;
    public PositionCallback orderListener = null;
    public FirstPayCallback paySuccessListener = null;
    public SecondPayCallback aliPayListener = null;
    public ThirdPayCallback couponListener = null;
    public PayResultCallback rechargeListener = null;
    public WxPayCallback refundListener = null;

    public static PayCallbackRegistry getInstance() {
        if (instance == null) {
            instance = new PayCallbackRegistry();
        }
        return instance;
    }

    /**
     * Overwrites any earlier listener, and passing null clears the slot.
     */
    public void setPayListener(PayListener listener) {
        this.payListener = listener;
    }

    public void setOrderListener(PositionCallback listener) {
        this.orderListener = listener;
    }

    public void setPaySuccessListener(FirstPayCallback listener) {
        this.paySuccessListener = listener;
    }

    public void setAliPayListener(SecondPayCallback listener) {
        this.aliPayListener = listener;
    }

    public void setCouponListener(ThirdPayCallback listener) {
        this.couponListener = listener;
    }

    public void setRechargeListener(PayResultCallback listener) {
        this.rechargeListener = listener;
    }

    public void setRefundListener(WxPayCallback listener) {
        this.refundListener = listener;
    }

}
