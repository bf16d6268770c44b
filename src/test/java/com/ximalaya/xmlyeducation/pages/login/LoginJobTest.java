/*
 * Logs in through the real login screens. The number page launches the code page, which is built
 * from that Intent and given the SMS code StandIn reports for the number. The result is read back
 * from the "account" service of MainApplication. A number whose account has no password is sent on
 * to PasswordActivity to set one, and the new password then logs in on a fresh password page.
 * StandIn.settle runs after every test in the class.
 */
package com.ximalaya.xmlyeducation.pages.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.pages.login.password.PasswordActivity;
import com.ximalaya.xmlyeducation.pages.main.MainActivity;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** login-sms and login-code: a phone number, the SMS code the server sends, and the home screen (or first the password page). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void phoneAndSmsCodeLogTheUserInAndOpenHome() throws Exception {
        // The user has allowed what the log-in asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The controller is kept so the log-in page can be paused, stopped and later restarted, as
        // it would be while the code page covers it.
        ActivityController<LoginActivity> loginPage = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = loginPage.get();
        ((EditText) login.findViewById(R.id.tv_mobile_number)).setText("13800000001");
        login.findViewById(R.id.to_login).performClick();
        Intent next = StandIn.nextActivity();
        assertEquals(VerifyCodeActivity.class.getName(), next.getComponent().getClassName());
        // Back from the code page, the log-in page is not under the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        loginPage.pause().stop();
        Activity verify = Robolectric.buildActivity(VerifyCodeActivity.class, next).setup().get();
        ((EditText) verify.findViewById(R.id.et_code)).setText(StandIn.smsCode("13800000001"));
        StandIn.until(verify::isFinishing);
        // Back on the log-in page, which sees the user logged in.
        loginPage.restart().resume();
        assertEquals(MainActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        AccountDelegate account = (AccountDelegate) MainApplication.getInstance().getService("account");
        assertTrue(account.isLogin());
        assertEquals("13800000001", account.currentAccount().getUserInfo().mobile);
    }

    @Test
    public void aUserWithoutAPasswordSetsTheFirstOneAfterTheSmsCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tv_mobile_number)).setText("13800000002");
        login.findViewById(R.id.to_login).performClick();
        // This test keeps no controller, since it never returns to the log-in page.
        Activity verify = Robolectric.buildActivity(VerifyCodeActivity.class, StandIn.nextActivity()).setup().get();
        ((EditText) verify.findViewById(R.id.et_code)).setText(StandIn.smsCode("13800000002"));
        // pwdStatus 2 and a token open the set-password page.
        Intent next = StandIn.nextActivity();
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity password = Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
        // Runs the page's posted work, so the password field is in place before it is looked up.
        ShadowLooper.idleMainLooper();
        ((EditText) password.findViewById(R.id.etPassword)).setText("first123");
        password.findViewById(R.id.toFinish).performClick();
        StandIn.until(password::isFinishing);
        AccountDelegate account = (AccountDelegate) MainApplication.getInstance().getService("account");
        // After the first password is set, the stored pwdStatus goes from 2 to 1.
        assertEquals(1, account.currentAccount().getUserInfo().pwdStatus);

        // The new password logs the user in.
        Activity again = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) again.findViewById(R.id.etNumber)).setText("13800000002");
        ((EditText) again.findViewById(R.id.etPassword)).setText("first123");
        again.findViewById(R.id.toLogin).performClick();
        StandIn.until(again::isFinishing);
    }
}
