/*
 * Presenter used by VerifyCodeActivity that sends SMS codes and logs in through the model, then
 * tells the view what to show. In sendSms, ret -2302 opens the captcha dialog, -2303 shows a fixed
 * limit message, any other nonzero ret is an error, and zero starts the countdown. login shows a
 * progress dialog and dismisses it on success. It then either opens the password page or finishes
 * the flow. destroy starts the countdown rather than releasing anything.
 */
package com.ximalaya.xmlyeducation.pages.login;

import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.service.account.Account;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodePresenter extends BasePresenter<LoginContract.LoginView, LoginContract.LoginModel> implements LoginContract.LoginPresenter {

    public VerifyCodePresenter(LoginContract.LoginView view, LoginContract.LoginModel model) {
        super(view, model);
    }

    @Override
    public void destroy() {
        LoginContract.LoginView view = getView();
        if (view != null) {
            // The activity calls this right after creating the presenter, which disables the
            // resend link at once.
            view.startCountdown();
        }
    }

    @Override
    public void onResume() {
        LoginContract.LoginModel model = getModel();
        // isLoggedIn is checked first because hasPassword reads the current account.
        if (model.isLoggedIn() && model.hasPassword()) {
            getView().finishLogin();
        }
    }

    @Override
    public void sendSms(String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        getModel().sendSmsCode(mobile, 6, new ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {

                // A delivered result can still carry an error in ret, so ret is checked before the
                // countdown starts.
                if (result.ret == -2302) {
                    // openSetPassword calls the view's onLoginNeeded, which VerifyCodeActivity
                    // implements by opening the captcha dialog.
                    openSetPassword();
                } else if (result.ret == -2303) {
                    // This code gets a fixed local message instead of the server's msg.
                    showError(result.ret, "\u8d85\u51fa\u6bcf\u5929\u6700\u591a10\u6761\u9a8c\u8bc1\u77ed\u4fe1\u7684\u9650\u5236\uff0c\u8bf7\u660e\u5929\u91cd\u8bd5");
                } else if (result.ret != 0) {
                    showError(result.ret, result.msg);
                } else {
                    LoginContract.LoginView view = getView();
                    if (view != null) {
                        view.startCountdown();
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                showError(i, s);
            }
        });
    }

    @Override
    public void login(String mobile, String code) {
        LoginContract.LoginView view = getView();
        if (view != null) {
            // The dialog is dismissed below on success, or by the view's showError on failure.
            view.showProgressDialog();
        }
        getModel().loginWithCode(mobile, code, new ResultCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                LoginContract.LoginView view = getView();
                if (view != null) {
                    view.dismissProgressDialog();
                }
                if (account != null) {
                    UserInfo info = account.getUserInfo();
                    if (info != null) {
                        // A pwdStatus of 2 with a live view sends the phone number and token to
                        // the password page without finishing. Every other case, including a null
                        // account or null user info, finishes through onSmsSent.
                        if (info.pwdStatus == 2 && view != null) {
                            view.onLoginSuccess(info.mobile, info.token);
                        } else {
                            onLoginSuccess();
                        }
                    } else {
                        onLoginSuccess();
                    }
                } else {
                    onLoginSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                showError(code, msg);
            }
        });
    }

    public void showError(int errorCode, String msg) {
        LoginContract.LoginView view = getView();
        if (view != null) {
            view.showError(errorCode, msg);
        }
    }

    private void openSetPassword() {
        LoginContract.LoginView view = getView();
        if (view != null) {
            view.onLoginNeeded();
        }
    }

    private void onLoginSuccess() {
        LoginContract.LoginView view = getView();
        if (view != null) {
            // Completion is reported through onSmsSent, which VerifyCodeActivity implements by
            // finishing.
            view.onSmsSent();
        }
    }
}
