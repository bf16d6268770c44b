/*
 * Maps a login type string to its action and dispatches login requests by type. The constructor
 * registers the WeChat, QQ and Sina actions. register stores each action under its getType, so a
 * later action with the same type replaces the earlier one.
 */
package com.ximalaya.ting.android.xmlyeducation.account.login.actions;

import android.support.v7.app.AppCompatActivity;

import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.qq.QqLoginAction;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.sina.SinaLoginAction;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.wechat.WechatLoginAction;

import java.util.HashMap;
import java.util.Map;

public class LoginActionRegistry <T extends LoginAccount>{

    private HashMap<String, LoginAction<T>> actionsByType;

    public LoginActionRegistry(){
        actionsByType = new HashMap<>();
        register(new WechatLoginAction());
        register(new QqLoginAction());
        register(new SinaLoginAction());
    }

    public void register(LoginAction<T> loginAction) {
        actionsByType.put(loginAction.getType(), loginAction);
    }

    public void login(AppCompatActivity context,
               Map<String, String> params,
               LoginCallback<T> callback,
               String type){

        // An unknown type reports failure code -2, with the type in the message, instead of
        // throwing.
        LoginAction action = actionsByType.get(type);
        if(action == null){
            callback.onFailure(new LoginResult(-2, "no such type:" + type));
            return;
        }
        action.start(context, params, callback);
    }

    public LoginCallback<T> getCallback(String loginType) {
        // Null when no action has that type, and also null until that action's start has run once.
        LoginAction action = actionsByType.get(loginType);
        if(action != null){
            return action.getCallback();
        }
        return null;
    }
}
