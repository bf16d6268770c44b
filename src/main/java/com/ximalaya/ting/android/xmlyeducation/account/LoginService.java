/*
 * Turns a third-party login type and its raw result string into an account, delivered through the
 * callback.
 */
package com.ximalaya.ting.android.xmlyeducation.account;

import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;

public interface LoginService <T extends LoginAccount>{
    void login(String type, String result, LoginCallback<T> callback);
}
