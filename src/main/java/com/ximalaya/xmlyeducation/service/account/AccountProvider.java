/*
 * Implements the shared AccountProvider interface by creating Account objects from a name and by
 * fetching the controller from the application's service registry.
 */
package com.ximalaya.xmlyeducation.service.account;

import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.LoginService;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.xmlyeducation.app.MainApplication;

public class AccountProvider implements com.ximalaya.ting.android.xmlyeducation.account.AccountProvider{
    @Override
    public LoginAccount getAccount(String accountName) {
        return createAccount(accountName);
    }

    @Override
    public LoginController<Account> getController() {
        // Looks up the "account" service on each call and uses a raw cast, so a different
        // registered type fails only when it is used.
        return (LoginController) MainApplication.getInstance().getService("account");
    }

    public Account createAccount(String accountName){
        return new Account(accountName);
    }

    @Override
    public LoginService<Account> getLoginService() {
        // No login service is provided, so callers get null.
        return null;
    }
}
