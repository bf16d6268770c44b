package com.ximalaya.ting.android.xmlyeducation.account;

import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;

public interface AccountProvider<T extends LoginAccount> {

    LoginController<T> getController();

    LoginService<T> getLoginService();

    /**
     * Parses the string produced by LoginAccount.toString back into an account.
     */
    T getAccount(String json);

}
