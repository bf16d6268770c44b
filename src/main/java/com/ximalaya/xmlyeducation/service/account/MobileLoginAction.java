/*
 * Implements the login action of type "mobile". It sends the given parameters to the fastLogin
 * endpoint as an RxJava Single, subscribes on the IO scheduler and delivers the result on the main
 * thread. The HTTP response is turned into either onSuccess with an Account or onFailure with a
 * LoginResult carrying the server code and message, or -1 on error.
 */
package com.ximalaya.xmlyeducation.service.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginAction;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginResult;
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;

public class MobileLoginAction extends LoginAction<Account> {
    @NonNull
    @Override
    public String getType() {
        return "mobile";
    }

    @Override
    protected void doLogin(@Nullable AppCompatActivity activity, Map<String, String> params, @NonNull LoginCallback<Account> callback) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        // With no ApiClient the method returns silently and the callback is never called.
        if (apiClient == null) {
            return;
        }
        Single<Response<UserInfoBean>> observable = apiClient.getServerApi().fastLogin(params);
        if (activity != null) {
            // Only applied when an activity is given. The subscription is then disposed when the
            // activity reaches its matching lifecycle end, and in that case neither callback
            // fires.
            observable = observable.compose(AndroidLifecycle.createLifecycleProvider(activity).<Response<UserInfoBean>>bindToLifecycle());
        }
        observable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(response -> handleResponse(response, callback), throwable -> handleError(throwable, callback));
    }

    private void handleResponse(@Nullable Response<UserInfoBean> response, @NonNull LoginCallback<Account> callback) {
        String message = "Unknown error!";

        if (response != null && response.body() != null) {

            // A body with ret 0 counts as success, whatever the HTTP status is.
            if (response.body().ret == 0) {
                callback.onSuccess(new Account(response.body()));
                return;
            }
        }

        // A missing response or body keeps ret at -1 and the default message. A body with ret 5
        // and a message becomes LoginResult(5, that message).
        int ret = -1;
        if (response != null && response.body() != null) {
            ret = response.body().ret;
            message = response.body().msg;
        }
        callback.onFailure(new LoginResult(ret, message));
    }

    private void handleError(Throwable throwable, @NonNull LoginCallback<Account> callback) {
        // Transport and parsing errors are reported with code -1 and the throwable's localized
        // message, which may be null.
        callback.onFailure(new LoginResult(-1, throwable.getLocalizedMessage()));
    }

}
