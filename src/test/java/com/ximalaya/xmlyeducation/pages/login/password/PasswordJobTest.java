/*
 * Drives PasswordActivity, which holds both the password log-in and the reset steps. After each
 * tap the test waits until the next step's view id exists, since a step swaps the page's content.
 * type idles the main looper first, so posted work is done before a field is looked up. Log-in
 * state is read from the "account" service.
 */
package com.ximalaya.xmlyeducation.pages.login.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** password: log in with a password; forgot it: a code by SMS, a new password, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Without idling first, a field added by posted work could still be missing, and the lookup
     * would return null.
     */
    private static void type(Activity page, int id, String text) {
        ShadowLooper.idleMainLooper();
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static void logIn(Activity page, String phone, String password) {
        type(page, R.id.etNumber, phone);
        type(page, R.id.etPassword, password);
        page.findViewById(R.id.toLogin).performClick();
    }

    @Test
    public void passwordLogsTheUserIn() throws Exception {
        Activity page = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        logIn(page, "13800000001", "abc123");
        // A right password finishes the page and stores the account for that mobile.
        StandIn.until(page::isFinishing);
        AccountDelegate account = (AccountDelegate) MainApplication.getInstance().getService("account");
        assertEquals("13800000001", account.currentAccount().getUserInfo().mobile);
    }

    @Test
    public void wrongPasswordShowsTheServersWord() throws Exception {
        Activity page = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        logIn(page, "13800000001", "wrong-one");
        // The toast shows the server's message, and the page stays open with nobody logged in.
        StandIn.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertFalse(((AccountDelegate) MainApplication.getInstance().getService("account")).isLogin());
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndThenWorks() throws Exception {
        Activity page = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // The reset link switches the page to the number step.
        page.findViewById(R.id.tvResetPassword).performClick();
        type(page, R.id.etNumber, "13800000003");
        page.findViewById(R.id.btn_Next).performClick();
        StandIn.until(() -> page.findViewById(R.id.et_code) != null);
        // Typing the code moves on by itself; the wait is for toFinish on the new-password step.
        type(page, R.id.et_code, StandIn.smsCode("13800000003"));
        StandIn.until(() -> page.findViewById(R.id.toFinish) != null);
        type(page, R.id.etPassword, "fresh789");
        page.findViewById(R.id.toFinish).performClick();
        // Back on the password login page.
        StandIn.until(() -> page.findViewById(R.id.toLogin) != null);
        // showedToast checks every toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast("设置成功"));

        logIn(page, "13800000003", "fresh789");
        StandIn.until(page::isFinishing);
        assertTrue(((AccountDelegate) MainApplication.getInstance().getService("account")).isLogin());
    }

    @Test
    public void numberWithoutAnAccountStaysOnTheNumberPage() throws Exception {
        Activity page = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        page.findViewById(R.id.tvResetPassword).performClick();
        type(page, R.id.etNumber, "13900000009");
        page.findViewById(R.id.btn_Next).performClick();
        StandIn.until(() -> "该手机号未开通学习账号".equals(ShadowToast.getTextOfLatestToast()));
        // Idles once more so any late step change would have run before asserting that the code
        // step never appeared.
        ShadowLooper.idleMainLooper();
        assertNull(page.findViewById(R.id.et_code));
    }
}
