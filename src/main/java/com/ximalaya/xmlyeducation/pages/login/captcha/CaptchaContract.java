/*
 * Defines the three roles of the captcha dialog. The View shows the image, its loading and error
 * states and messages. The Presenter reloads the captcha and submits the typed code. The Model
 * fetches a captcha and validates it, and reports each result through a ResultCallback.
 */
package com.ximalaya.xmlyeducation.pages.login.captcha;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.user.captcha.GetCaptchaBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;

public class CaptchaContract {


    public interface Presenter extends PresenterLifecycle {
        void refreshCaptcha();
        /**
         * Implementations receive the phone number first and the text the user typed second.
         */
        void submit(String code, String captcha);
    }
    public interface View extends StatusView<Presenter> {
        void showCaptcha(String url);
        void dismiss();

        void showToast(@StringRes int msgId);

        void clearInput();

        void dismissDialog();

        void showMessage(String msg);

        void showCaptchaLoading();

        void showError();
    }

    public interface Model extends ModelObserver<Presenter> {
        void fetchCaptcha(@NonNull ResultCallback<GetCaptchaBean> callback);
        /**
         * codeId is the identifier from the last successful fetchCaptcha, sent along with the
         * typed text.
         */
        void submitCaptcha(@NonNull String mobile,
                           @NonNull String captcha,
                           @NonNull String codeId,
                           @NonNull ResultCallback<BaseBean> callback);
    }

}
