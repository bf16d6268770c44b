/*
 * Starts WeChat OAuth by sending a SendAuth request through the WeChat SDK, then waits for the
 * outcome on a local broadcast with a fixed action. The broadcast carries an errorCode extra and,
 * on success, a code extra. When errorCode is zero, the code is wrapped as a JSON object and
 * handed to LoginService under "wechat"; other outcomes fail the callback fetched for "wechat". A
 * static flag keeps at most one receiver registered across calls.
 */
package com.ximalaya.ting.android.xmlyeducation.account.login.actions.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.AccountManager;
import com.ximalaya.ting.android.xmlyeducation.account.LoginService;
import com.ximalaya.ting.android.xmlyeducation.account.common.AccountConfig;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginAction;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginResult;

import java.util.Map;

import org.json.JSONObject;

public class WechatLoginAction<T extends LoginAccount> extends LoginAction<T> {

    /**
     * Static, so it is shared by all instances. It is set before registering and cleared in
     * onReceive, so doLogin calls made while a reply is pending send a new request but add no
     * second receiver.
     */
    private static boolean receiverRegistered;

    @Override
    public void doLogin(AppCompatActivity activity, Map<String, String> params, final LoginCallback<T> loginCallback) {
        String wxAppId = AccountConfig.getWechatAppId();
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), wxAppId, true);
        iwxapi.registerApp(wxAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "demo_app";
        // The request is sent before the receiver is set up; the reply arrives later,
        // asynchronously.
        iwxapi.sendReq(req);

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);

        // 授权结果广播接收器只注册一次，收到结果后注销
        if (!receiverRegistered) {
            receiverRegistered = true;

            broadcastManager.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters first, so each receiver handles one broadcast and the next
                    // doLogin can register a fresh one.
                    broadcastManager.unregisterReceiver(this);
                    receiverRegistered = false;

                    // A missing errorCode defaults to -1 and is then treated like any other
                    // non-zero code.
                    int errCode = intent.getIntExtra("errorCode", -1);

                    // The callback is looked up by type when the broadcast arrives; the
                    // loginCallback parameter of doLogin is not used here.
                    LoginCallback callback = AccountManager.getController().getCallback("wechat");

                    // Any non-zero code, including -1 from a missing extra, is reported as
                    // cancellation -3.
                    if (errCode != 0) {
                        callback.onFailure(new LoginResult(-3, "request be cancelled"));
                        return;
                    }

                    String code = intent.getStringExtra("code");

                    LoginService service = AccountManager.getLoginService();
                    // With no login service the result is dropped and reported as a failure.
                    if (service == null) {
                        callback.onFailure(new LoginResult(-1, "login service unavailable"));
                        return;
                    }

                    try {
                        // Builds a body like {"code":"abc"}. If the code extra is absent,
                        // org.json's put with a null value stores no key, so the body is {}.
                        JSONObject object = new JSONObject();
                        object.put("code", code);
                        service.login("wechat", object.toString(), callback);
                    } catch (Exception e) {
                        // Anything thrown while building the body or calling login is reported as
                        // -1 with the exception message.
                        callback.onFailure(new LoginResult(-1, e.getMessage()));
                    }
                }
            }, new IntentFilter("com.ximalaya.ting.android.xmlyeducation.wxloginAction"));
        }
    }

    @Override
    public String getType() {
        return "wechat";
    }
}
