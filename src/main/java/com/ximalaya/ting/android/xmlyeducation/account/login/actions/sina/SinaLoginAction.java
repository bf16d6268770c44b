/*
 * Weibo login action that starts SinaLoginActivity and does nothing else itself. The activity
 * reports the outcome through the callback it fetches from the controller under the "sina" type,
 * not through the callback passed to doLogin.
 */
package com.ximalaya.ting.android.xmlyeducation.account.login.actions.sina;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginAction;

import java.util.Map;

public class SinaLoginAction<T extends LoginAccount> extends LoginAction<T> {

    @Override
    protected void doLogin(AppCompatActivity activity, Map<String, String> params, LoginCallback<T> loginCallback) {
        activity.startActivity(new Intent(activity, SinaLoginActivity.class));
    }

    @Override
    public String getType() {
        // This is the same key SinaLoginActivity passes to getCallback and to LoginService.login.
        return "sina";
    }
}
