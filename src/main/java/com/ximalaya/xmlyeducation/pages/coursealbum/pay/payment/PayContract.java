/*
 * Declares the payment screen's contract. The presenter places orders and starts payment polling,
 * and the view shows payment data and the paid result.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.pay.payment;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;

import java.util.HashMap;

public interface PayContract {

    interface PayPresenter extends PresenterLifecycle {

        void createOrder(HashMap<String,Object> params);

        void startCountdown(long courseId);
    }

    interface PayView extends StatusView<PayPresenter> {
        /**
         * CoursePayPresenter passes either the payInfo String or the whole data JSONObject.
         */
        void showPayInfo(Object payInfo);
        void setPaid(boolean isPaid);
    }
}
