/*
 * Groups the three roles of the SMS-code login screen. The view shows countdowns, errors and
 * navigation. The presenter is what the view calls to send codes and log in. The model talks to
 * the SMS and account services and reports results through ResultCallback, so its calls stay
 * asynchronous.
 */
package com.ximalaya.xmlyeducation.pages.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.LoadingView;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.service.account.Account;

public interface LoginContract {

    interface LoginView extends LoadingView<LoginContract.LoginPresenter> {
        /**
         * 登录完成回调
         */
        void onSmsSent();

        /**
         * 需要弹出验证对话框时回调
         */
        void onLoginNeeded();

        /**
         * 开始倒计时
         */
        void startCountdown();

        /**
         * 短信发送或者其他操作失败
         *
         * @param errorCode 错误码
         * @param msg       错误文字
         */
        void showError(int errorCode, String msg);

        /**
         * 登录成功后需要进入密码页面时回调
         *
         * @param passport 手机号
         * @param token    登录令牌
         */
        void onLoginSuccess(@Nullable String passport, @Nullable String token);

        /**
         * 完成整个登录流程
         */
        void finishLogin();

    }

    interface LoginPresenter extends PresenterLifecycle {

        /**
         * Called from the view's onResume so the presenter can check login state again each time
         * the screen returns.
         */
        void onResume();

        /**
         * 发送短信验证码
         *
         * @param mobile mobile
         */
        void sendSms(String mobile);

        /**
         * 登录
         *
         * @param mobile mobile
         * @param code   code
         */
        void login(String mobile, String code);
    }

    interface LoginModel extends ModelObserver<LoginPresenter> {

        /**
         * type selects the SMS purpose; both presenters pass 6.
         */
        void sendSmsCode(@NonNull String mobile, int type, @NonNull ResultCallback<BaseBean> callback);

        void loginWithCode(String mobile, String code, ResultCallback<Account> callback);

        /**
         * Must be checked before hasPassword, since the implementation of hasPassword reads the
         * current account.
         */
        boolean isLoggedIn();

        /**
         * Meaningful only when isLoggedIn is true; the implementation treats a pwdStatus of 1 as
         * having a password.
         */
        boolean hasPassword();
    }

}
