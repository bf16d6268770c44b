/*
 * Static entry point to the account system. init stores the AccountOptions in AccountConfig and
 * keeps its provider, and every other method forwards to that provider's controller or login
 * service. init must run first: until then provider is null and any other call throws
 * NullPointerException. startLogin registers a login action, and login dispatches to an action by
 * its type string.
 */
package com.ximalaya.ting.android.xmlyeducation.account;

import android.support.v7.app.AppCompatActivity;

import com.ximalaya.ting.android.xmlyeducation.account.common.AccountConfig;
import com.ximalaya.ting.android.xmlyeducation.account.common.AccountOptions;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginAction;

import java.util.Map;

public class AccountManager {
    /**
     * Set only by init and shared by every caller in the process.
     */
    private static AccountProvider provider;


    /**
     * 初始化账户系统
     */
    public static void init(AccountOptions config) {
        AccountConfig.init(config);
        provider = config.provider;
    }

    /**
     * 获取登录控制器
     */
    public static LoginController getController(){
        return provider.getController();
    }

    /**
     * 登录服务
     */
    public static LoginService getLoginService() {
        return provider.getLoginService();
    }

    /**
     * 注册（第三方）登录动作
     */
    public static void startLogin(LoginAction loginAction) {
        getController().startLogin(loginAction);
    }

    /**
     * 从存储的字符串解析账户
     */
    public static <T extends LoginAccount> T getAccount(String json){
        // Unchecked cast: T is inferred from the caller's assignment, so a mismatched provider
        // type fails there with ClassCastException.
        return (T) provider.getAccount(json);
    }

    /**
     * 登录（ 开启（第三方）登录动作 + 登录）
     */
    public static <T extends LoginAccount> void login(AppCompatActivity activity,
                                           Map<String, Object> params,
                                           LoginCallback<T> callback,
                                           String loginType){
        getController().login(activity, params, callback, loginType);
    }
}
