/*
 * Performs the two captcha network calls through the shared ApiClient and reports each result to a
 * ResultCallback on the Android main thread. Each call has a form that takes an optional
 * LifecycleOwner and binds the request to that owner's lifecycle. The contract methods pass null,
 * so their requests are not bound. Any failure is reported as code -1 with the throwable's
 * localized message. When ApiClient has no instance, nothing is sent and the callback is never
 * called.
 */
package com.ximalaya.xmlyeducation.pages.login.captcha;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.user.captcha.GetCaptchaBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.login.ApiRequester;

import io.reactivex.Single;

import java.util.HashMap;

public class CaptchaModel extends ApiRequester implements CaptchaContract.Model {

    private CaptchaContract.Presenter presenter;


    @Override
    public void setPresenter(CaptchaContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void fetchCaptcha(@NonNull final ResultCallback<GetCaptchaBean> callback) {
        fetchCaptcha(null, callback);
    }
    public void fetchCaptcha(@Nullable LifecycleOwner lifecycle, @NonNull final ResultCallback<GetCaptchaBean> callback) {
        ApiClient mApiClient = ApiClient.Companion.getInstance();
        if (mApiClient != null) {
            // The compose step below reassigns this Single, so when an owner is given the
            // subscription is made on the bound stream.
            Single o = mApiClient.getServerApi().getCaptcha();
            if (lifecycle != null) {
                o = o.compose(AndroidLifecycle.createLifecycleProvider(lifecycle).bindToLifecycle()); // bind lifecycle.
            }
            // subscribeOn acts on the source wherever it sits in the chain, so the request runs on
            // an io thread and both consumers run on the main thread.
            o.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<GetCaptchaBean>() {
                @Override
                public void accept(GetCaptchaBean mBean) throws Exception {
                    callback.onSuccess(mBean);
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Any thrown error, whatever its cause, is mapped to code -1.
                    callback.onError(-1, throwable.getLocalizedMessage());
                }
            });
        }
    }

    @Override
    public void submitCaptcha(@NonNull String mobile, @NonNull String captcha, @NonNull String codeId, @NonNull final ResultCallback<BaseBean> callback) {
        submitCaptcha(null, mobile, captcha, codeId, callback);
    }

    public void submitCaptcha(@Nullable LifecycleOwner lifecycle,
                              @NonNull String mobile,
                              @NonNull String captcha,
                              @NonNull String codeId,
                              @NonNull final ResultCallback<BaseBean> callback) {
        // Builds the three-key request map from the phone number, the typed captcha text and the
        // codeId from the last fetch.
        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        param.put("captcha", captcha);
        param.put("codeId", codeId);

        ApiClient mServerApi = ApiClient.Companion.getInstance();
        if (mServerApi != null) {
            Single o = mServerApi.getServerApi().validateCaptcha(param);
            if (lifecycle != null) {
                o = o.compose(AndroidLifecycle.createLifecycleProvider(lifecycle).bindToLifecycle());  // bind lifecycle
            }
            o.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<BaseBean>() {
                @Override
                public void accept(BaseBean baseBean) throws Exception {
                    callback.onSuccess(baseBean);
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // The presenter's handleError has no case for -1, so this localized message is
                    // shown to the user as it is.
                    callback.onError(-1, throwable.getLocalizedMessage());
                }
            });
        }
    }
}
