package com.ximalaya.xmlyeducation.pages.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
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

/** login-sms and login-code: a phone number, the SMS code the server sends, and the home screen. */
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
        ActivityController<LoginActivity> loginPage = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = loginPage.get();
        ((EditText) login.findViewById(R.id.tv_mobile_number)).setText("13800000001");
        login.findViewById(R.id.to_login).performClick();
        Intent next = StandIn.nextActivity();
        assertEquals(VerifyCodeActivity.class.getName(), next.getComponent().getClassName());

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
}
