/*
 * Base for one login method, identified by getType. start saves the callback and then calls
 * doLogin. A subclass that answers later, for example from an SDK listener, reaches the same
 * callback through getCallback. Each start replaces the saved callback.
 */
package com.ximalaya.ting.android.xmlyeducation.account.login.actions;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;

import java.util.Map;

public abstract class LoginAction<T extends LoginAccount>{

    private LoginCallback<T> callback;

    public final void start(AppCompatActivity context, Map<String, String> params, @NonNull LoginCallback<T> callback){

        this.callback = callback;
        doLogin(context, params, callback);
    }

    public LoginCallback<T> getCallback() {
        return callback;
    }

    @NonNull
    public abstract String getType();

    protected abstract void doLogin(AppCompatActivity context, Map<String, String> params, @NonNull LoginCallback<T> callback);
}
