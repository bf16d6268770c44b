/*
 * Implements LoginController for processes other than the main one by forwarding account reads,
 * listener registration, login and logout to the AccountClient singleton. Account writes, login
 * callbacks, startLogin and release do nothing here. logout also clears web cookies in this
 * process before asking the service to log out.
 */
package com.ximalaya.xmlyeducation.service.account;

import android.support.v7.app.AppCompatActivity;

import com.ximalaya.ting.android.cookie.WebCookieManager;
import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginAction;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.xmlyeducation.network.NetworkManager;

import java.util.Map;

public class LocalAccountDelegate implements LoginController {

    @Override
    public LoginAccount getAccount() {
        return currentAccount();
    }

    @Override
    public void setAccount(LoginAccount account) {
        // Throws ClassCastException for any LoginAccount that is not this package's Account, even
        // though the update itself is ignored.
        updateAccount((Account) account);
    }

    public Account currentAccount() {
        return AccountClient.getInstance().getAccount();
    }

    /**
     * Left empty, so account changes made in this process are not stored here.
     */
    public void updateAccount(Account account) {
    }

    @Override
    public void addAccountListener(AccountListener accountListener) {
        AccountClient.getInstance().addListener(accountListener);
    }

    @Override
    public void removeAccountListener(AccountListener accountListener) {
        AccountClient.getInstance().removeListener(accountListener);
    }

    @Override
    public void logout() {
        // Expire the COID cookie and clear all web cookies before logging out
        WebCookieManager cookieManager = WebCookieManager.getInstance(BaseApplication.getInstance());
        cookieManager.setAcceptCookie(true);
        // An empty COID value with max-age=0 expires the cookie for the server host. The domain
        // attribute comes from the configured base URL.
        cookieManager.setCookie(NetworkManager.Companion.getServerConfig().getHost(), "COID=;path=/;max-age=0;domain=" + NetworkManager.Companion.getServerConfig().getBaseUrl());
        cookieManager.sync();
        // Everything is wiped after the expired COID is synced, and the service logout runs only
        // after that.
        cookieManager.removeAllCookies();
        AccountClient.getInstance().logout();
    }

    @Override
    public boolean isLogin() {
        // Null while AccountClient is unbound, which counts as logged out.
        Account account = AccountClient.getInstance().getAccount();
        return account != null && account.isLogin();
    }

    @Override
    public void login(AppCompatActivity activity, Map params, LoginCallback callback, String accountName) {
        // The activity, params, callback and accountName are ignored. Only the service's toLogin
        // is triggered, and the callback is never called.
        AccountClient.getInstance().login();
    }

    @Override
    public LoginCallback<Account> getCallback(String accountName) {
        return null;
    }

    @Override
    public void startLogin(LoginAction loginAction) {

    }

    @Override
    public void release() {

    }
}
