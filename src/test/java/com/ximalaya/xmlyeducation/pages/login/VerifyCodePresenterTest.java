/*
 * Tests VerifyCodePresenter with a model that answers synchronously, using whatever the fields
 * sent and loggedIn hold at the moment of the call. The view records each callback of interest as
 * a short string in calls. Because every answer arrives before the presenter call returns, one
 * list spanning several calls shows the order and which branch each server answer took. The view's
 * remaining callbacks record nothing.
 */
package com.ximalaya.xmlyeducation.pages.login;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.service.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** login-code rules: what the code page does with the server's answers to a resend and a log-in. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodePresenterTest {
    /**
     * Entries are labels set by the view below, for example "close" for onSmsSent and "captcha"
     * for onLoginNeeded.
     */
    private final List<String> calls = new ArrayList<>();
    private BaseBean sent;
    private Account loggedIn;

    private final LoginContract.LoginModel model = new LoginContract.LoginModel() {
        @Override
        public void sendSmsCode(String mobile, int type, ResultCallback<BaseBean> callback) {
            // Called on the caller's thread before sendSms returns, so the next line can change
            // sent for the next call.
            callback.onSuccess(sent);
        }

        @Override
        public void loginWithCode(String mobile, String code, ResultCallback<Account> callback) {
            callback.onSuccess(loggedIn);
        }

        // Both status checks are fixed to false, so only the server answers vary.
        @Override
        public boolean isLoggedIn() {
            return false;
        }

        @Override
        public boolean hasPassword() {
            return false;
        }

        @Override
        public void setPresenter(LoginContract.LoginPresenter presenter) {
        }
    };

    private final LoginContract.LoginView view = new LoginContract.LoginView() {
        @Override public void onSmsSent() { calls.add("close"); }
        @Override public void onLoginNeeded() { calls.add("captcha"); }
        @Override public void startCountdown() { calls.add("countdown"); }
        // The code and message are joined with a space, so one assertion checks both.
        @Override public void showError(int errorCode, String msg) { calls.add(errorCode + " " + msg); }
        @Override public void onLoginSuccess(String passport, String token) { calls.add("password " + passport + " " + token); }
        @Override public void finishLogin() { calls.add("finish"); }
        @Override public void showProgressDialog() { }
        @Override public void dismissProgressDialog() { }
        @Override public void showLoading() { }
        @Override public void showStatus(int type, int subType, String msg, View.OnClickListener listener) { }
        @Override public void hideStatus() { }
        @Override public void clearStatus() { }
        @Override public void setPresenter(LoginContract.LoginPresenter presenter) { }
    };

    private static BaseBean ret(int ret, String msg) {
        BaseBean bean = new BaseBean();
        bean.ret = ret;
        bean.msg = msg;
        return bean;
    }

    /**
     * Every account gets the same mobile and token "t1"; only pwdStatus varies.
     */
    private static Account account(int pwdStatus) {
        UserInfoBean bean = new UserInfoBean();
        bean.data = new UserInfo();
        bean.data.mobile = "13800000001";
        bean.data.token = "t1";
        bean.data.pwdStatus = pwdStatus;
        return new Account(bean);
    }

    @Test
    public void resendAnswersPickCaptchaDailyLimitOrCountdown() {
        VerifyCodePresenter presenter = new VerifyCodePresenter(view, model);
        // -2302 leads to "captcha". For -2303 the server's "server text" is replaced by the local
        // daily-limit message. ret 0 starts "countdown". These are the three entries, in that
        // order.
        sent = ret(-2302, "需要图形验证码");
        presenter.sendSms("13800000001");
        sent = ret(-2303, "server text");
        presenter.sendSms("13800000001");
        sent = ret(0, null);
        presenter.sendSms("13800000001");
        assertEquals(Arrays.asList("captcha", "-2303 超出每天最多10条验证短信的限制，请明天重试", "countdown"), calls);
    }

    @Test
    public void accountWithoutPasswordGoesToSetPasswordInsteadOfClosing() {
        VerifyCodePresenter presenter = new VerifyCodePresenter(view, model);
        // pwdStatus 2 calls onLoginSuccess with the mobile and token, logged as "password … t1";
        // pwdStatus 1 calls onSmsSent instead, logged as "close".
        loggedIn = account(2);
        presenter.login("13800000001", "123456");
        loggedIn = account(1);
        presenter.login("13800000001", "123456");
        assertEquals(Arrays.asList("password 13800000001 t1", "close"), calls);
    }
}
