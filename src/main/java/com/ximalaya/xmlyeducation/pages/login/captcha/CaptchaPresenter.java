/*
 * Drives the captcha dialog: refreshCaptcha loads a new image and remembers its codeId, and submit
 * sends the typed text with that codeId for validation. Results come back from the model on the
 * main thread, and a zero ret means success. A failed fetch shows a toast and the error state.
 * Submit failure codes decide whether the dialog closes, reloads the image or only shows a
 * message. Every view call goes through getView() and is skipped when it returns null.
 */
package com.ximalaya.xmlyeducation.pages.login.captcha;

import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.user.captcha.GetCaptchaBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;

public class CaptchaPresenter extends BasePresenter<CaptchaContract.View, CaptchaContract.Model> implements CaptchaContract.Presenter {
    /**
     * Identifier of the captcha currently shown. It is null from the start of a refresh until a
     * fetch succeeds, and a submit in that window sends it as null.
     */
    private String codeId;

    public CaptchaPresenter(CaptchaContract.View view, CaptchaContract.Model model) {
        super(view, model);

    }

    @Override
    public void destroy() {

    }

    @Override
    public void refreshCaptcha() {
        // Cleared first so a submit made while the new image loads does not send the old
        // identifier.
        codeId = null;
        getModel().fetchCaptcha(new ResultCallback<GetCaptchaBean>() {
            @Override
            public void onSuccess(GetCaptchaBean mBean) {
                // A null bean or a non-zero ret is treated the same as a network failure.
                if (mBean != null && mBean.ret == 0) {
                    showCaptchaUrl(mBean.data.captchaUrl);
                    codeId = mBean.data.codeId;
                } else {
                    showCaptchaError();
                }
            }

            @Override
            public void onError(int code, String msg) {
                showCaptchaError();
            }
        });
    }

    private void showCaptchaUrl(String url) {
        CaptchaContract.View view = getView();
        if (view != null) {
            view.showCaptcha(url);
        }
    }

    private void showCaptchaError() {
        CaptchaContract.View view = getView();
        if (view != null) {
            view.showToast(R.string.text_captcha_error);
            view.showError();
        }
    }

    @Override
    public void submit(String mobile, String codeId) {
        // The second parameter is the typed captcha text, and this.codeId is the stored
        // identifier.
        getModel().submitCaptcha(mobile, codeId, this.codeId, new ResultCallback<BaseBean>(){
            @Override
            public void onSuccess(BaseBean mBean) {
                if (mBean.ret==0) {
                    showSuccess();
                } else {
                    handleError(mBean.ret, mBean.msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                handleError(code, msg);
            }
        });
    }

    private void handleError(int code, String msg) {
        CaptchaContract.View view = getView();
        if (view != null) {
            // -1 here means no mapped resource and is unrelated to the -1 code the model reports.
            // For example, a network failure arrives as code -1, no case matches, and its message
            // is shown.
            int msgId = -1;
            switch (code) {
                case -1001:
                    msgId = R.string.text_error_mobile_format;
                    view.dismissDialog();
                    break;

                // For a wrong code, the input is cleared and a fresh captcha is loaded, which also
                // replaces codeId.
                case -2300:
                    msgId = R.string.text_error_catpcha_verify;
                    view.clearInput();
                    view.showCaptchaLoading();
                    refreshCaptcha();
                    break;
            }

            if (msgId==-1) {
                view.showMessage(msg);
            } else {
                view.showToast(msgId);
            }
        }
    }

    private void showSuccess() {
        CaptchaContract.View view = getView();
        if (view != null) {
            view.dismiss();
        }
    }

}
