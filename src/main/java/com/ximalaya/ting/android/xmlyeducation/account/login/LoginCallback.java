/*
 * Result channel for login: onSuccess with the account, or onFailure with a LoginResult.
 */
package com.ximalaya.ting.android.xmlyeducation.account.login;

import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginResult;

public interface LoginCallback<T extends LoginAccount> {

    void onSuccess(T account);

    void onFailure(LoginResult result);
}
