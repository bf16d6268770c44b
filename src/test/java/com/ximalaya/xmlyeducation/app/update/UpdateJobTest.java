package com.ximalaya.xmlyeducation.app.update;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.pages.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** app-update: the version check finds a newer version and offers it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
    /**
     * The test can only find the dialog if this tag matches the one the update code shows it
     * under.
     */
    private static final String TAG = "com.ximalaya.xmlyeducation.app.update.UpdateManager.TagUpgradeDialogFragment";

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new UpdateManager(page).checkUpdate();
        // The check answers in the background, so the test polls until the dialog is added, and
        // then again until its view exists, because findViewById needs that view.
        StandIn.until(() -> page.getSupportFragmentManager().findFragmentByTag(TAG) != null);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(TAG);
        StandIn.until(() -> dialog.getView() != null);
        assertEquals("修复已知问题", ((TextView) dialog.getView().findViewById(R.id.textViewInformation)).getText().toString());
    }
}
