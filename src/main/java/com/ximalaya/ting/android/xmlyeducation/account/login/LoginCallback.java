package com.ximalaya.ting.android.xmlyeducation.account.login;

import com.ximalaya.ting.android.xmlyeducation.account.Account2;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginResult;

/**
 * The controller implements this itself to store accounts before forwarding them.
 */
public interface LoginCallback<T extends Account2> {

    void onSuccess(T account);

    void onFailure(LoginResult result);
}
