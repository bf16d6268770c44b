/*
 * Starts routes through the application context and checks which activity the start leads to. With
 * no account set, the login page opens; after logging in through the server API, the route's own
 * page opens. Each check compares the class name of the next started activity.
 */
package com.ximalaya.xmlyeducation.service.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.login.LoginActivity;
import com.ximalaya.xmlyeducation.pages.train.TaskActivity;
import com.ximalaya.xmlyeducation.pages.videocourse.VideoCourseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** login-gate: routes marked login send a logged-out user to the login page. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a context that is
     * not an activity.
     */
    private static String open(String route) throws Exception {
        // As the app's own callers on the application context do (RouteLauncher, Router).
        MainApplication.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(route)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return StandIn.nextActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutUserIsSentToLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), open("bily://Train"));
        assertEquals(LoginActivity.class.getName(), open("bily://videoplayer?lessonId=301"));
    }

    /**
     * Puts a real login response into the app's account service, so the gate sees a logged-in
     * user.
     */
    @Test
    public void loggedInUserReachesThePage() throws Exception {
        ((AccountDelegate) MainApplication.getInstance().getService("account"))
                .setAccount(new Account(ApiClient.getInstance().getServerApi().login("13800000001", "abc123").blockingGet()));
        // The same two routes that led to login above now reach their own pages.
        assertEquals(TaskActivity.class.getName(), open("bily://Train"));
        assertEquals(VideoCourseActivity.class.getName(), open("bily://videoplayer?lessonId=301"));
    }
}
