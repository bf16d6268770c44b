/*
 * Runs SplashActivity under Robolectric and checks where it leads after its delay. It opens the
 * login page when nobody is logged in and the main page for a logged-in user. When permissions are
 * refused, it opens no page and shows an exit dialog. Permissions are granted on the shadow
 * application before setup, and the main looper is moved forward four seconds so the delayed steps
 * run.
 */
package com.ximalaya.xmlyeducation.pages.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.login.LoginActivity;
import com.ximalaya.xmlyeducation.pages.main.MainActivity;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** splash: after the fade and the permissions the next page is picked from the login state. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {
    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    /**
     * Each test grants or denies both permissions together.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void loggedOutUserIsSentToLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moving the main looper's clock forward runs the splash's delayed steps; without it no
        // activity would have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(LoginActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInUserWithAStageGoesHome() throws Exception {
        ((AccountDelegate) MainApplication.getInstance().getService("account"))
                .setAccount(new Account(ApiClient.getInstance().getServerApi().login("13800000001", "abc123").blockingGet()));
        // The account is stored before the activity is built, so the splash reads a logged-in
        // user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsKeepTheSplashWithAnExitDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is granted here; the refusal is passed straight to onRequestPermissionsResult
        // with both results denied.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onRequestPermissionsResult(291, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Drains every started intent and requires each to have no component, so no page of the
        // app was opened while the dialog shows.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(null, started.getComponent());
        }
        assertFalse(splash.isFinishing());
    }
}
