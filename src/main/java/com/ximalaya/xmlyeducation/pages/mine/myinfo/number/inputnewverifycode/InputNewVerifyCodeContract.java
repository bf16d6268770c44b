/*
 * Defines the view and presenter pair for confirming a new phone number: the presenter requests an
 * SMS code or submits the number change, and answers only through the view's callbacks.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputnewverifycode;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.BaseBean;

public interface InputNewVerifyCodeContract {
    interface View extends StatusView<Presenter> {
        void startCountdown();

        void showError(int ret, String msg);

        void showResult(BaseBean result);

        void onCodeError();

        void onModifyError();
    }

    interface Presenter extends PresenterLifecycle {
        void requestCode(String number);

        void modifyNumber(String oldNumber, String number, String code, String token);
    }
}
