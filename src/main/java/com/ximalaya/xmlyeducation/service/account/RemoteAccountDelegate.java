/*
 * Implements the main-process account controller on top of AbstractAccountController. logout first
 * reports study data, then expires the COID cookie and clears web cookies, and only then runs the
 * base logout. release does not free anything: it asks the server for the current user info and,
 * when ret is 0, stores a new Account through setAccount.
 */
package com.ximalaya.xmlyeducation.service.account;

import com.ximalaya.ting.android.cookie.WebCookieManager;
import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.ting.android.xmlyeducation.account.controller.base.AbstractAccountController;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.NetworkManager;
import com.ximalaya.xmlyeducation.service.record.MainAudioService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RemoteAccountDelegate extends AbstractAccountController<Account> {
    private HttpClient httpClient;

    public RemoteAccountDelegate() {
        super();
        // Fetched from the "http" service registry with a cast, so a different registered type
        // fails here at construction.
        httpClient = (HttpClient) MainApplication.getInstance().getService("http");
    }

    @Override
    public void logout() {
        // Study time is reported while the session is still active, before cookies and account
        // state are cleared.
        MainAudioService.getInstance().reportStudyTimeAndcurModelRecord();
        WebCookieManager cookieManager = WebCookieManager.getInstance(context);
        cookieManager.setAcceptCookie(true);
        // Same expiry cookie as in the local delegate, with a trailing semicolon added after the
        // domain.
        cookieManager.setCookie(NetworkManager.Companion.getServerConfig().getHost(), "COID=;path=/;max-age=0;domain=" + NetworkManager.Companion.getServerConfig().getBaseUrl() +";");
        cookieManager.sync();
        cookieManager.removeAllCookies();
        super.logout();
    }

    @Override
    public void release() {
        // With no ApiClient, release does nothing and the stored account is not refreshed.
        final ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            return;
        }
        apiClient.getServerApi()
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfo -> {
                    handleUserInfo(userInfo);
                }, throwable -> {
                    handleError(throwable);
                });
    }

    public void handleUserInfo(UserInfoBean userInfo) throws Exception {
        // A non-zero ret leaves the current account unchanged. For example, ret 0 replaces it with
        // an Account built from userInfo.
        if (userInfo.ret == 0) {
            setAccount(new Account(userInfo));
        }
    }

    public void handleError(Throwable throwable) throws Exception {
        // Failures are only printed, so a failed refresh keeps the previous account.
        throwable.printStackTrace();
    }

}
