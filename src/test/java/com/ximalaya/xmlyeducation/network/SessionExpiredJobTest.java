/*
 * Checks the two ways the app ends a session once the server reports it gone. In the first, a user
 * logs in over Retrofit, then the same phone number logs in again through a raw HTTP post, so the
 * app's next call is answered with -2015. In the second, ErrorHandler is handed a -2010 body
 * directly while a password page is open. Both expect the same three results: the account logged
 * out, the login page started and a toast carrying the server's message.
 */
package com.ximalaya.xmlyeducation.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.handler.ErrorHandler;
import com.ximalaya.xmlyeducation.pages.login.LoginActivity;
import com.ximalaya.xmlyeducation.pages.login.password.PasswordActivity;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** session-expired: when the server says the session is gone (Retrofit or HttpClient path), the account is cleared and the login page opens. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiredJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void logInOnAnotherDeviceEndsThisSession() throws Exception {
        // The account service is looked up by name and cast, so it must be registered under
        // "account" as an AccountDelegate.
        AccountDelegate account = (AccountDelegate) MainApplication.getInstance().getService("account");
        account.setAccount(new Account(ApiClient.getInstance().getServerApi().login("13800000001", "abc123").blockingGet()));
        assertTrue(account.isLogin());
        // Once the session cookie has reached the app's requests.
        StandIn.until(() -> ApiClient.getInstance().getServerApi().getLatestNotices(0, 1).blockingGet().get("ret").getAsInt() == 0);

        // The same user logs in on another phone.
        HttpURLConnection other = (HttpURLConnection) new URL(StandIn.server().getBaseUrl() + "/api/passport/v1/pwdLogin").openConnection();
        // setDoOutput makes this a POST with a form body. getResponseCode sends it and blocks
        // until the reply comes.
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write("passport=13800000001&password=abc123".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, other.getResponseCode());

        // This request still carries the first session, which the second login replaced, so the
        // server answers -2015. The asserts that follow run without waiting, so the logout, the
        // page start and the toast must all have happened by the time blockingGet returns.
        JsonObject reply = ApiClient.getInstance().getServerApi().getLatestNotices(0, 10).blockingGet();
        assertEquals(-2015, reply.get("ret").getAsInt());
        assertFalse(account.isLogin());
        assertEquals(LoginActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        assertEquals("您的学习账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldHttpClientsNotLoggedInAnswerAlsoLogsOut() throws Exception {
        AccountDelegate account = (AccountDelegate) MainApplication.getInstance().getService("account");
        account.setAccount(new Account(ApiClient.getInstance().getServerApi().login("13800000001", "abc123").blockingGet()));
        // A password page is set up before the handler runs; the login page is expected to start
        // with this page open.
        Robolectric.buildActivity(PasswordActivity.class).setup();

        // The HTTP status is 200, so the test expects the logout to come from the ret of -2010 in
        // the body alone.
        new ErrorHandler().handleResponse(200, null, "{\"ret\":-2010,\"msg\":\"未登录\"}");
        assertFalse(account.isLogin());
        assertEquals(LoginActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
    }
}
