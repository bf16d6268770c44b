package com.ximalaya.xmlyeducation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.login.LoginActivity;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.router.RouterActivity;
import com.ximalaya.xmlyeducation.taskdialog.TaskToastDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** task-messages: while the app is in front a new task notice pops up; its button opens it and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class TaskMessageJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Before
    public void dialogOfThisApplication() {
        // Robolectric gives each test a new application and window manager, while the dialog is a lazy
        // static bound to the application of the test that first used it; a view that dialog showed in
        // an earlier test stays listed in that test's window manager, which then cannot remove it again.
        // A phone has one application: here the dialog is made for this test's.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(TaskToastDialog.class, "instance$delegate"), "_value",
                ReflectionHelpers.callConstructor(TaskToastDialog.class, ClassParameter.from(Context.class, RuntimeEnvironment.getApplication())));
    }

    @Test
    public void noticePopsUpAndViewingItMarksItRead() throws Exception {
        ((AccountDelegate) MainApplication.getInstance().getService("account"))
                .setAccount(new Account(ApiClient.getInstance().getServerApi().login("13800000001", "abc123").blockingGet()));
        // A page comes to the front: polling starts.
        Robolectric.buildActivity(LoginActivity.class).setup();
        TaskToastDialog dialog = TaskToastDialog.Companion.getInstance();
        StandIn.until(dialog::isViewAttached);

        dialog.getView().findViewById(R.id.buttonPos).performClick();
        Intent next = StandIn.nextActivity();
        while (!RouterActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = StandIn.nextActivity();
        }
        assertEquals("xmcampus://main?msgType=6&trainId=701", next.getDataString());
        assertTrue(!dialog.isViewAttached());
        StandIn.until(() -> ApiClient.getInstance().getServerApi().getLatestNotices(0, 10).blockingGet().getAsJsonArray("data").size() == 0);
    }
}
