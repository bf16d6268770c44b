/*
 * Contract for the object that owns the current login account and its listeners and drives login.
 * A login action is registered with startLogin. login then looks an action up by its type string
 * and reports through the given callback, and getCallback returns the callback held by the action
 * of that type. release ends the controller's lifecycle.
 */
package com.ximalaya.ting.android.xmlyeducation.account.controller;

import android.support.v7.app.AppCompatActivity;

import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginAction;

import java.util.Map;

/**
 * T fixes the account type shared by getAccount, setAccount, the listeners and the callbacks.
 */
public interface LoginController <T extends LoginAccount>{

    /**
     * 是否登录
     */
    boolean isLogin();

    /**
     * 获取当前登录账户
     */
    T getAccount();

    /**
     * 更新当前的登录账户
     */
    void setAccount(T account);

    /**
     * 添加账户登录监听器
     */
    void addAccountListener(AccountListener<T> listener);

    /**
     * 移除账户登录监听器
     */
    void removeAccountListener(AccountListener<T> listener);

    /**
     * 登出
     */
    void logout();

    /**
     * 开始登录
     * @param action 登录动作
     */
    void startLogin(LoginAction<T> action);

    /**
     * before {@link LoginController#login} after {@link LoginController#startLogin}
     */
    LoginCallback<T> getCallback(String loginType);

    /**
     * 结束生命周期
     */
    void release();

    /**
     * 开始登录
     */
    void login(AppCompatActivity context,
               Map<String, String> params,
               LoginCallback<T> callback,
               String type);
}
