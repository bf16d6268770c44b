/*
 * Pairs the two calls the code-entry screen makes, sending a code and checking an entered code,
 * with the callbacks the presenter uses to report send results, check results and failures, and to
 * start the countdown.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputoldverifycode;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.user.SmsCodeBean;

public interface VerifyCodeContract {
    interface VerifyCodePresenter extends PresenterLifecycle {
        void sendCode(String mobile);
        void checkCode(String mobile,String veryCode);
    }
    interface VerifyCodeView extends StatusView<VerifyCodePresenter> {

        void startCountDown();

        void onSendCodeFailed();

        void onVerifyError(int code,String msg);

        void onVerifyCodeFailed();

        void onTokenReceived(SmsCodeBean data);


    }
}
