/*
 * Drives MainActivity under Robolectric as a logged-in user, covering the radio-button tab bar, a
 * route intent delivered to the activity while it is already running, and the back key.
 * StandIn.server runs once for the class. Before each test, the server API logs in and the
 * resulting Account is stored in the account service. StandIn.settle runs after each test.
 */
package com.ximalaya.xmlyeducation.pages.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import com.ximalaya.ting.android.xmlyeducation.router.RouterHelper;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** main-tabs: the three tabs, a route naming a tab's fragment, and the double back to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainJobTest {
    /**
     * Runs after every test, so requests a test started are waited out before the next test logs
     * in again.
     */
    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * blockingGet makes the login finish and the account be stored before any activity is built,
     * so every page in these tests starts logged in.
     */
    @Before
    public void logIn() {
        ((AccountDelegate) MainApplication.getInstance().getService("account"))
                .setAccount(new Account(ApiClient.getInstance().getServerApi().login("13800000001", "abc123").blockingGet()));
    }

    @Test
    public void tabsSwitchAndTheMineRouteOpensTheMineTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"))).setup();
        MainActivity main = controller.get();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_home)).isChecked());

        main.findViewById(R.id.tab_course).performClick();
        // The study fragment is attached only after the click takes effect, so the test waits for
        // isAdded before reading its visible hint.
        StandIn.until(() -> main.getStudyFragment(null).isAdded());
        assertTrue(main.getStudyFragment(null).getUserVisibleHint());

        // Another page opens bily://mine: the running home comes back on its mine tab.
        controller.pause().stop();
        controller.newIntent(RouterHelper.buildIntent(main, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine"))));
        controller.restart().resume();
        StandIn.until(() -> main.getMineFragment(null).isAdded());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_mine)).isChecked());
        // Moving to the mine tab must also clear the study fragment's user-visible hint, not only
        // check the mine radio button.
        assertFalse(main.getStudyFragment(null).getUserVisibleHint());
    }

    @Test
    public void backOnceWarnsAndTwiceLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two presses come at once with no clock advance, so the second falls inside the
        // window the first opens: the first only warns and the second finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
