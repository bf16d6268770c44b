/*
 * Intercepts HTTP responses, reads the server's ret and msg pair, and reacts to account-related
 * error codes by logging out, opening the login screen and showing a toast. handleResponse reduces
 * each response to a status plus a code. handleError moves the work onto the main thread, and
 * handleServerCode picks the action by code, filling an empty message from the messages table
 * built in the constructor.
 */
package com.ximalaya.xmlyeducation.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.ting.android.httpclient.request.base.ResponseInterceptor;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseActivity;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.utils.DeviceInfoUtil;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ErrorHandler implements ResponseInterceptor {
    /**
     * Code-to-text table used only when the server sends no message; codes mapped to an empty
     * string behave like codes that are absent.
     */
    public final Map<Integer, String> messages = new HashMap<>();

    BaseApplication application = MainApplication.getInstance();

    public ErrorHandler() {
        initErrorMessages();
    }

    /**
     * 返回Flase由业务自行处理
     */
    @Override
    public boolean handleResponse(int status, String errMsg, Object result) {
        // Only a 200 carrying a JSON object string or a parsed BaseBean is inspected. A non-object
        // string such as an array, an unparseable body, other statuses below 400 and other result
        // types all return false, leaving the caller to handle them.
        if (status == HttpURLConnection.HTTP_OK) {
            if (result instanceof String) {

                String json = ((String) result).trim();
                if (json.startsWith("{")) {
                    BaseBean bean = parseBean(json);
                    // Example: body {"ret":0} gives true with no UI action; {"ret":-2015,"msg":""}
                    // gives true and, on the main thread, logs out, opens login and shows the
                    // table text for -2015.
                    return bean != null && handleError(status, bean.ret, bean.msg);
                }

            } else if (result instanceof BaseBean) {
                BaseBean bean = ((BaseBean) result);
                return handleError(status, bean.ret, bean.msg);
            }

        } else if (status >= 400) {
            // HTTP errors carry no server code, so 0 and an empty message are passed and
            // handleServerCode stops at its status check.
            return handleError(status, 0, "");
        }

        return false;

    }

    /**
     * Returns true on every call: success returns at once, and for errors the result of
     * handleServerCode is not used because it may run later on the main thread.
     */
    final private boolean handleError(final int status, final int code, final String msg) {
        if (status == HttpURLConnection.HTTP_OK && code == 0) {
            return true;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            handleServerCode(status, code, msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleServerCode(status, code, msg);
                }
            });
        }
        return true;
    }

    private boolean handleServerCode(final int status, final int code, String msg) {
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        // A dead activity is treated as absent, so no login screen is started from it.
        if (!BaseActivity.isActivityAlive(activity)) {
            activity = null;
        }

        if (status >= 400) {
            // The availability result is not used; HTTP errors lead to no message and no logout.
            DeviceInfoUtil.isNetworkAvailable(MainApplication.getInstance());
            return true;
        }

        // A message from the server wins; codes missing from the table or mapped to an empty
        // string end with an empty message.
        if (code != 0 && TextUtils.isEmpty(msg)) {
            msg = messages.get(code);

            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }
        }

        AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
        switch (code) {
            // -2323 logs out and opens login without a toast, unlike the group below.
            case -2323:
                accountDelegate.logout();
                if (activity != null) {
                    openLogin(activity);
                }
                return true;
            case -2016:
            case -2015:
            case -2013:
            case -2010:
            case -2322:
            case -10:
                accountDelegate.logout();
                if (activity != null) {
                    openLogin(activity);
                }
                // The toast is shown even when activity is null.
                ToastUtils.showToast(activity, msg, Toast.LENGTH_SHORT);
                return true;
            // -1 is consumed silently; any code not listed returns false.
            case -1:
                return true;
        }
        return false;
    }

    private void openLogin(Activity activity) {
        Intent loginIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
        // NEW_TASK together with CLEAR_TASK replaces the whole task stack, so Back does not return
        // to the screen that failed.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(loginIntent);
    }

    private static BaseBean parseBean(String json) {
        try {
            // Any parse exception yields null, which handleResponse turns into false.
            return JsonParsing.getGsonInstance().fromJson(json, BaseBean.class);
        } catch (Exception e) {
        }
        return null;
    }

    private void initErrorMessages() {
        messages.put(-1, "服务内部出错");
        messages.put(-2, "");
        messages.put(-3, "");
        messages.put(-6, "");
        messages.put(-10, "");

        messages.put(-1001, "手机号格式错误");
        messages.put(-2001, "");
        messages.put(-2002, "");
        messages.put(-2003, "");
        messages.put(-2004, "");
        messages.put(-2005, "");
        messages.put(-2010, "");
        messages.put(-2011, "请先上传头像");
        messages.put(-2012, "图片上传失败,请稍后重试");
        messages.put(-2013, "您还没有对应的所属企业");
        messages.put(-2014, "企业信息不存在");
        messages.put(-2015, "您的学习账号已在其他设备登录");
        messages.put(-2016, "");
        messages.put(-2300, "");
        messages.put(-2301, "");
        messages.put(-2302, "需要图形验证码");
        messages.put(-2304, "发送间隔太短,请稍后重试");
        messages.put(-2310, "用户名或密码错误");
        messages.put(-2320, "请输入手机号");
        messages.put(-2321, "");
        messages.put(-2322, "");
        messages.put(-2323, "您的学习账号已被企业系统管理员收回");
    }

}
