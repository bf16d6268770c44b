/*
 * Acts as the router's login check. It answers isLoggedIn from the "account" controller and sends
 * users to a fixed login URI.
 */
package com.ximalaya.xmlyeducation.service.account;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.router.core.LoginChecker;
import com.ximalaya.xmlyeducation.app.MainApplication;

public class AccountRouteHandler implements LoginChecker {

    private LoginController<Account> accountService;

    public AccountRouteHandler() {
        // The controller is looked up once, so a service registered under "account" after
        // construction is not seen.
        accountService = (LoginController) MainApplication.getInstance().getService("account");
    }

    @Override
    public boolean isLoggedIn() {
        return accountService.isLogin();
    }

    @Override
    public Intent getLoginIntent() {
        // Returns the same view URI that AccountClient's checker uses.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
    }
}
