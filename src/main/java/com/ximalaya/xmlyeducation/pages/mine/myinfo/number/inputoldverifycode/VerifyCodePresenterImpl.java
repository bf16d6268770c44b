/*
 * Turns the view's send and check requests into ApiClient calls. Each call runs on the io
 * scheduler, delivers on the main thread, and ends at the view's ON_DESTROY. A send reply always
 * goes to onVerifyError with its ret and msg, and a check reply goes to onTokenReceived. Errors go
 * to onSendCodeFailed or onVerifyCodeFailed, and destroy calls back the view's startCountDown.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputoldverifycode;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.user.SmsCodeBean;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

public class VerifyCodePresenterImpl implements VerifyCodeContract.VerifyCodePresenter {
    private VerifyCodeContract.VerifyCodeView view;
    private Activity activity;
    public VerifyCodePresenterImpl(VerifyCodeContract.VerifyCodeView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void destroy() {
        view.startCountDown();
    }
    @Override
    public void sendCode(String mobile) {
        Single<BaseBean> singleCall = createSendCall(mobile, 5);
        // Without an ApiClient instance no request is made and the view receives no callback at
        // all.
        if (singleCall != null) {
            // Bound to the screen, so a reply arriving after it is destroyed is dropped.
            singleCall.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(AndroidLifecycle.createLifecycleProvider((LifecycleOwner) view).<BaseBean>bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean baseBean) throws Exception {
                            // Success and server-side failure codes arrive the same way; the view
                            // decides by ret.
                            view.onVerifyError(baseBean.ret, baseBean.msg);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            view.onSendCodeFailed();// 请求验证码错误
                        }
                    });
        }
    }

    @Override
    public void checkCode(String mobile, String verifyCode) {
        Single<SmsCodeBean> singleCall = createCheckCall(mobile, verifyCode);
        if (singleCall != null) {
            // Same threading and lifecycle binding as sendCode, with the result routed to the
            // check callbacks.
            singleCall.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(AndroidLifecycle.createLifecycleProvider((LifecycleOwner) view).<SmsCodeBean>bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(new Consumer<SmsCodeBean>() {
                        @Override
                        public void accept(SmsCodeBean baseBean) throws Exception {
                            view.onTokenReceived(baseBean);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            view.onVerifyCodeFailed();
                        }
                    });
        }
    }

    @Nullable
    private Single<BaseBean> createSendCall(String mobileNumber, int type) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            // The send call passes type 5, and the check call below passes the same value as 5L.
            return apiClient.getServerApi().sendSmsCode(mobileNumber, type);
        }
        return null;
    }

    @Nullable
    private Single<SmsCodeBean> createCheckCall(@NonNull String mobileNumber, @NonNull String code) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            return apiClient.getServerApi().validateSmsCode(mobileNumber,5L,code);
        }
        return null;
    }
}
