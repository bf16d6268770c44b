/*
 * Acts as the LoginController facade that picks a concrete controller once, based on the current
 * process, and forwards every call to it. The main process gets RemoteAccountDelegate, which keeps
 * the account state through AbstractAccountController. Other processes get LocalAccountDelegate,
 * which reaches the account through the AccountClient binding. getAccount and setAccount go
 * through currentAccount and updateAccount, so all account reads and writes end up in the
 * delegate.
 */
package com.ximalaya.xmlyeducation.service.account;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginAction;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

import java.util.Map;

public class AccountDelegate implements LoginController{
    /**
     * Chosen in the constructor and never replaced, so every call on this object goes to the same
     * implementation.
     */
    private LoginController<Account> delegate;

    @Override
    @Nullable
    public LoginAccount getAccount() {
        return currentAccount();
    }

    @Override
    public void setAccount(LoginAccount account) {
        // Throws ClassCastException for any LoginAccount that is not this package's Account.
        updateAccount((Account) account);
    }

    public AccountDelegate() {
        // The process check runs once per AccountDelegate, so an instance created outside the main
        // process always uses the bound-service path.
        if (BaseApplication.getInstance().isMainProcess()) {
            delegate = new RemoteAccountDelegate();
        }else {
            delegate = new LocalAccountDelegate();
        }
    }

    @Override
    public boolean isLogin() {
        return delegate.isLogin();
    }

    @Nullable
    public Account currentAccount() {
        // This can be null, for example in a non-main process before AccountClient has connected.
        return delegate.getAccount();
    }

    @Override
    public void login(AppCompatActivity activity, Map params, LoginCallback callback, String accountName) {
        delegate.login(activity, params,callback,accountName);
    }

    @Override
    public void logout() {
        delegate.logout();
    }

    @Override
    public void addAccountListener(AccountListener accountListener) {
        delegate.addAccountListener(accountListener);
    }

    @Override
    public void removeAccountListener(AccountListener accountListener) {
        delegate.removeAccountListener(accountListener);
    }

    @Override
    public void startLogin(LoginAction loginAction) {
        delegate.startLogin(loginAction);
    }

    @Override
    public LoginCallback<Account> getCallback(String accountName) {
        return delegate.getCallback(accountName);
    }

    /**
     * In a non-main process this has no effect, because LocalAccountDelegate.updateAccount is
     * empty.
     */
    public void updateAccount(Account account) {
        delegate.setAccount(account);
    }


    @Override
    public void release() {
        delegate.release();
    }
}
