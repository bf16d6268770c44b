/*
 * Runs Weibo SSO authorization in a short-lived activity and turns its outcome into a
 * LoginCallback result. onCreate fetches the callback registered for "sina", installs the SDK with
 * the configured app key, redirect URL and scopes, and starts authorization with this activity as
 * listener. The SDK's reply comes back through onActivityResult, which hands it to the SsoHandler
 * and then finishes the activity. A valid token is serialized with Gson and passed to the
 * LoginService; other outcomes fail the callback with a negative code or the SDK's own code.
 */
package com.ximalaya.ting.android.xmlyeducation.account.login.actions.sina;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.ximalaya.ting.android.xmlyeducation.account.AccountManager;
import com.ximalaya.ting.android.xmlyeducation.account.LoginService;
import com.ximalaya.ting.android.xmlyeducation.account.common.AccountConfig;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginResult;

public class SinaLoginActivity extends AppCompatActivity implements WbAuthListener {

    /**
     * Set in onCreate and dereferenced by each listener method without a check, so a callback must
     * be registered under "sina" before this activity starts.
     */
    private LoginCallback loginCallback;
    private SsoHandler ssoHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginCallback = AccountManager.getController().getCallback("sina");
        // 创建 SSO 授权处理器
        ssoHandler = new SsoHandler(this);
        // 注册应用信息后发起授权
        WbSdk.install(this, new AuthInfo(this, AccountConfig.getSinaAppKey(), AccountConfig.getSinaRedirectUrl(),
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        ssoHandler.authorize(this);
    }


    // 当 SSO 授权 Activity 退出时，该函数被调用。
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Finishes right after forwarding, so the activity lives for a single authorization round.
        finish();
    }

    @Override
    public void onSuccess(Oauth2AccessToken token) {
        LoginService service = AccountManager.getLoginService();
        // Logs in only when a login service exists and token.isSessionValid() is true. Otherwise it fails with
        // -1, "unknown error".
        if (service != null && token.isSessionValid()) {
            service.login("sina", new Gson().toJson(token), loginCallback);
        } else {
            loginCallback.onFailure(new LoginResult(-1, "unknown error"));
        }
    }

    @Override
    public void cancel() {
        // Cancellation maps to -3, the same code WechatLoginAction reports for a non-zero
        // errorCode.
        loginCallback.onFailure(new LoginResult(-3, "request be cancelled"));
    }

    @Override
    public void onFailure(WbConnectErrorMessage e) {
        // Keeps -1 when the SDK error code is not numeric, for example null or "abc": parseInt
        // throws and only the stack trace is printed.
        int code = -1;
        try {
            code = Integer.parseInt(e.getErrorCode());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The SDK message is passed along with the parsed code, and only this path passes the
        // extra true flag.
        loginCallback.onFailure(new LoginResult(code, e.getErrorMessage(), true));
    }
}
