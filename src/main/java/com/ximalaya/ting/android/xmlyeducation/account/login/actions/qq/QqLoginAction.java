/*
 * QQ login through the Tencent SDK. doLogin creates a Tencent instance with the configured QQ app
 * id and starts its login with this object as the listener. The SDK's answer arrives in
 * onComplete, onError or onCancel, and each reports through the callback saved by start. A
 * successful QQ response goes as a JSON string to the app's LoginService with type qq, which must
 * produce the account.
 */
package com.ximalaya.ting.android.xmlyeducation.account.login.actions.qq;

import android.support.v7.app.AppCompatActivity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.AccountManager;
import com.ximalaya.ting.android.xmlyeducation.account.LoginService;
import com.ximalaya.ting.android.xmlyeducation.account.common.AccountConfig;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginAction;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginResult;

import java.util.Map;

import org.json.JSONObject;

public class QqLoginAction<T extends LoginAccount> extends LoginAction<T> implements IUiListener {

    @Override
    public String getType() {
        return "qq";
    }

    @Override
    protected void doLogin(AppCompatActivity context, Map<String, String> params, LoginCallback<T> callback) {
        Tencent tencent =
                Tencent.createInstance(AccountConfig.getQqAppId(),
                        AccountConfig.getContext());
        // A null instance fails with code -4 without starting a QQ login.
        if (tencent == null) {
            callback.onFailure(new LoginResult(-4, "tencent is null"));
            return;
        }
        if (!tencent.isSessionValid()) {
            String scope = "get_simple_userinfo,get_user_info,add_share" +
                    ",get_fanslist,check_page_fans,add_t,add_pic_t";
            tencent.login(context, scope, this);
        }
    }

    @Override
    public void onComplete(Object o) {
        LoginCallback<T> callback = getCallback();
        try {
            JSONObject jsonObject = (JSONObject) o;
            // A missing ret counts as 0, which is success. Any other value is reported as the
            // failure code with msg, or with unknown error when msg is absent.
            int ret = jsonObject.optInt("ret", 0);
            if (ret != 0) {
                callback.onFailure(new LoginResult(ret, jsonObject.optString("msg", "unknown error")));
                return;
            }
            LoginService loginService = AccountManager.getLoginService();
            if (loginService != null) {
                loginService.login("qq", jsonObject.toString(), callback);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no LoginService is configured or the response could not be read as a
        // JSONObject, giving code -1.
        callback.onFailure(new LoginResult(-1, "unknown error"));
    }

    @Override
    public void onError(UiError uiError) {
        // SDK errors keep their code and message and are marked as UI errors.
        getCallback().onFailure(new LoginResult(uiError.errorCode, uiError.errorMessage, true));
    }

    @Override
    public void onCancel() {
        getCallback().onFailure(new LoginResult(-3, "request be cancelled"));
    }
}
