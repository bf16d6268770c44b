/*
 * Implements the login model on top of ApiRequester. Code login goes through AccountManager with
 * the "mobile" login type. SMS sending uses ApiClient's server API as an RxJava Single that runs
 * on the io scheduler and delivers on the main thread. Login-state checks read the account service
 * fetched in the constructor. Both network paths end in a ResultCallback.
 */
package com.ximalaya.xmlyeducation.pages.login;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.ting.android.xmlyeducation.account.AccountManager;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginResult;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class LoginModelImpl extends ApiRequester implements LoginContract.LoginModel {

    private AccountDelegate accountService;
    private LoginContract.LoginPresenter presenter;

    public LoginModelImpl() {
        super();
        // Fetched from the service registry by the key "account"; isLoggedIn and hasPassword both
        // depend on it.
        accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void loginWithCode(String passport, String code, ResultCallback<Account> callback) {
        // The login call expects the phone number under "passport" and the code under "smscode".
        Map<String, Object> params = new HashMap<>();
        params.put("passport", passport);
        params.put("smscode", code);
        // The first argument is null and the trailing "mobile" selects the login type. On failure,
        // LoginResult's code and message become the callback's error arguments.
        AccountManager.login(null, params, new LoginCallback<Account>() {
            @Override
            public void onSuccess(Account result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(LoginResult result) {
                callback.onError(result.getCode(), result.getMessage());
            }
        }, "mobile");
    }

    public void sendSmsCode(@Nullable LifecycleOwner lifecycle, @NonNull String mobile, int smsType, @NonNull ResultCallback<BaseBean> callback) {
        ApiClient client = ApiClient.Companion.getInstance();
        // If the ApiClient singleton is missing, the method returns without calling the callback.
        // A caller that showed a progress dialog then gets no answer.
        if (client == null) {
            return;
        }
        Single<BaseBean> sendCodeSingle = client.getServerApi().sendSmsCode(mobile, smsType);
        // When a lifecycle owner is given, the Single is bound to it so the subscription ends with
        // that lifecycle. The interface overload passes null, so calls through the contract are
        // never bound.
        Single<BaseBean> single = lifecycle != null ?
                sendCodeSingle.compose(AndroidLifecycle.createLifecycleProvider(lifecycle).bindToLifecycle()) : sendCodeSingle;
        // Network work runs on the io scheduler and the result is delivered on the main thread, so
        // callbacks may touch views directly.
        single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(@Nullable BaseBean bean) throws Exception {
                        // The bean is forwarded even when its ret is nonzero; the presenters
                        // inspect ret themselves.
                        callback.onSuccess(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.d(LoginModelImpl.this.getClass().getSimpleName(), Log.getStackTraceString(throwable));
                        // Any thrown error, including a network failure, becomes code -1 with the
                        // throwable's localized message. That message may be null.
                        callback.onError(-1, throwable.getLocalizedMessage());
                    }
                });
    }

    @Override
    public void sendSmsCode(@NonNull String mobile, int type, @NonNull ResultCallback<BaseBean> callback) {
        sendSmsCode(null, mobile, type, callback);
    }

    @Override
    public boolean isLoggedIn() {
        return accountService.isLogin();
    }

    @Override
    public boolean hasPassword() {
        // The chain assumes a current account with user info, so call this only after isLoggedIn
        // has returned true.
        return accountService.currentAccount().getUserInfo().pwdStatus == 1;
    }
}
