package com.ximalaya.ting.android.xmlyeducation.account;

import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;

public interface AccountProvider<T extends Account2> {

    LoginController<T> getController();

    LoginService<T> getLoginService();

    /**
     * Parses the string produced by Account2.toString back into an account.
     */
    T getAccount(String json);

}
