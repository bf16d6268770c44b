/*
 * Presenter for a code-based login screen that relays view actions to the login model and model
 * results back to the view. sendSms asks for an SMS code; when ret is zero it hides the status and
 * starts the countdown. login calls the model and, on success, calls the view's onSmsSent. Every
 * view call checks for a null view, because results arrive asynchronously.
 */
package com.ximalaya.xmlyeducation.pages.login;

import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.service.account.Account;

public class CodeLoginPresenter extends BasePresenter<LoginContract.LoginView, LoginContract.LoginModel> implements LoginContract.LoginPresenter {
    public CodeLoginPresenter(LoginContract.LoginView view, LoginContract.LoginModel model) {
        super(view, model);
    }

    @Override
    public void sendSms(String mobile) {
        // The literal 6 is passed as the SMS type, the same value VerifyCodePresenter sends.
        getModel().sendSmsCode(mobile, 6, new ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {
                // A delivered response can still be a failure: any nonzero ret goes to showError
                // with the server's msg.
                if (result.ret != 0) {
                    showError(result.ret, result.msg);
                } else {
                    LoginContract.LoginView view = getView();
                    if (view != null) {
                        view.hideStatus();
                        view.startCountdown();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                showError(code, msg);
            }
        });
    }

    @Override
    public void login(String mobile, String code) {
        getModel().loginWithCode(mobile, code, new ResultCallback<Account>() {
            @Override
            public void onSuccess(Account result) {
                onLoginSuccess();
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

    @Override
    public void destroy() {
        LoginContract.LoginModel model = getModel();
        // isLoggedIn is checked first because hasPassword reads the current account. The view is
        // finished only when both hold; otherwise destroy does nothing.
        if (model.isLoggedIn() && model.hasPassword()) {
            LoginContract.LoginView view = getView();
            if (view != null) {
                view.finishLogin();
            }
        }
    }

    @Override
    public void onResume() {
    }

    /**
     * Success is signalled through onSmsSent, which VerifyCodeActivity implements by finishing
     * itself.
     */
    private void onLoginSuccess() {
        LoginContract.LoginView view = getView();
        if (view != null) {
            view.onSmsSent();
        }
    }
}
