package com.ximalaya.ting.android.xmlyeducation.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.android.xmlyeducation.router.core.LoginChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** route-core and login-gate: keys registered at run time, as MainApplication.registerRouterActivities does. */
@RunWith(RobolectricTestRunner.class)
public class RouterHelperTest {
    public static class Target extends Activity {}
    public static class Login extends Activity {}
    public static class Page {}

    /**
     * Read by the checker on each navigation, so a test can flip it between calls.
     */
    private boolean loggedIn;

    private Intent route(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Fails the test if navigate returns false, otherwise returns the intent it started.
     */
    private Intent navigate(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(RouterHelper.navigate(app, route(uri)));
        return shadowOf(app).getNextStartedActivity();
    }

    private void register() {
        // rt_open needs no login and carries Page as its fragment; rt_secure needs login; rt_login
        // is the login page itself.
        RouterHelper.registerRoute("rt_open", false, Target.class, Page.class);
        RouterHelper.registerRoute("rt_secure", true, Target.class, null);
        RouterHelper.registerRoute("rt_login", false, Login.class, null);
        RouterHelper.register(new LoginChecker() {
            @Override
            public boolean isLoggedIn() {
                return loggedIn;
            }

            @Override
            public Intent getLoginIntent() {
                // The login intent is itself a route URI, so it resolves through rt_login to
                // Login.
                return route("bily://rt_login");
            }
        });
    }

    @Test
    public void routeKeyBecomesIntentWithQueryExtras() {
        register();
        // Each query parameter becomes a string extra: courseId=12 gives "12" and title=a gives
        // "a".
        Intent started = navigate("bily://rt_open?courseId=12&title=a");
        assertEquals(Target.class.getName(), started.getComponent().getClassName());
        assertEquals("12", started.getStringExtra("courseId"));
        assertEquals("a", started.getStringExtra("title"));
        assertEquals(Page.class, started.getSerializableExtra("_fragment"));
        // The start comes from the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for an activity started from a non-activity context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void loginRouteSendsLoggedOutUserToLogin() {
        register();
        loggedIn = false;
        assertEquals(Login.class.getName(), navigate("bily://rt_secure?id=1").getComponent().getClassName());
        // a plain route asks for log-in through its query
        assertEquals(Login.class.getName(), navigate("bily://rt_open?_login=true").getComponent().getClassName());
        loggedIn = true;
        Intent started = navigate("bily://rt_secure?id=1");
        assertEquals(Target.class.getName(), started.getComponent().getClassName());
        // Once logged in, the target opens and carries _login as true.
        assertTrue(started.getBooleanExtra("_login", false));
    }

    @Test
    public void unknownKeyOrOtherSchemeStaysImplicit() {
        register();
        Application app = RuntimeEnvironment.getApplication();
        // rt_none is not registered, so the intent stays implicit.
        assertNull(RouterHelper.buildIntent(app, route("bily://rt_none?x=1")).getComponent());
        // The key is registered, but the scheme is http rather than bily, so it is not resolved.
        assertNull(RouterHelper.buildIntent(app, route("http://rt_open")).getComponent());
        // A null intent makes navigate return false rather than throw.
        assertFalse(RouterHelper.navigate(app, null));
    }
}
