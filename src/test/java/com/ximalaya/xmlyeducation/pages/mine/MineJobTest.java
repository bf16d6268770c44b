/*
 * Tests the pages of the mine area under Robolectric against the server started once by
 * StandIn.server, with StandIn.settle after each test. Most tests log in a test phone number with
 * StandIn.logIn, build one activity, act on its views, and then check one result: the account held
 * by the account service, the next started intent, a result intent, a toast or the clipboard.
 * account() reads that shared service, so a test sees the changes a page made to the logged-in
 * user.
 */
package com.ximalaya.xmlyeducation.pages.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.CompanyManagementActivity;
import com.ximalaya.xmlyeducation.pages.common.HybridActivity;
import com.ximalaya.xmlyeducation.pages.enterprise.ChangeEnterpriseActivity;
import com.ximalaya.xmlyeducation.pages.main.MainActivity;
import com.ximalaya.xmlyeducation.pages.mine.contact.ContactActivity;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.MyInfoActivity;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.name.ModifyNameActivity;
import com.ximalaya.xmlyeducation.pages.mine.remark.ModifyRemarkActivity;
import com.ximalaya.xmlyeducation.pages.settings.SettingsActivity;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.FileUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** Mine tab, profile, name, settings, enterprise, ranking, admin console link and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {
    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    private static AccountDelegate account() {
        // Looks the service up on every call, so it returns whatever account a page last stored.
        return (AccountDelegate) MainApplication.getInstance().getService("account");
    }

    @Test
    public void mineTabShowsTheUserAndOpensSettings() throws Exception {
        StandIn.logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // The name view is checked for null too, because the mine fragment's layout only exists
        // after the tab click has taken effect.
        StandIn.until(() -> main.findViewById(R.id.tv_my_name) != null
                && "张伟".contentEquals(((TextView) main.findViewById(R.id.tv_my_name)).getText()));
        // The label under the name shows the learning stage.
        assertEquals(account().currentAccount().getUserInfo().learningStagesName,
                ((TextView) main.findViewById(R.id.tv_enterprise_name)).getText().toString());
        main.findViewById(R.id.settingItemViewSettings).performClick();
        // Settings is opened with a started intent, not in place, so the test reads the class name
        // of the next started activity.
        assertEquals(SettingsActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }

    @Test
    public void myInfoUploadsTheCroppedAvatar() throws Exception {
        StandIn.logIn("13800000001");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("张伟", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        // Writes a 40 by 40 JPEG to crop_head.jpg through FileUtils.getFile before the crop result
        // is faked, so there is an image at that path for the page to upload.
        try (FileOutputStream out = new FileOutputStream(FileUtils.getFile("crop_head.jpg"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The request code and RESULT_OK are passed straight to onActivityResult instead of
        // running a crop screen. The stored avatar URL then containing "avatar" shows that the
        // upload reply reached the account.
        info.onActivityResult(10003, Activity.RESULT_OK, null);
        StandIn.until(() -> account().currentAccount().getUserInfo().avatar.contains("avatar"));
    }

    @Test
    public void newNameIsSavedAndReturned() throws Exception {
        StandIn.logIn("13800000003");
        // The current name comes in through the key_emp_name extra.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ModifyNameActivity.class).putExtra("key_emp_name", "王强");
        ModifyNameActivity page = Robolectric.buildActivity(ModifyNameActivity.class, start).setup().get();
        ((EditText) page.findViewById(R.id.etName)).setText("王小强");
        page.findViewById(R.id.tv_finish).performClick();
        // The page finishes only after the save has been answered, and its result intent carries
        // the new name under new_emp_name.
        StandIn.until(page::isFinishing);
        assertEquals("王小强", shadowOf(page).getResultIntent().getStringExtra("new_emp_name"));

        // The remark page is checked the same way and returns its text under the same new_emp_name
        // key.
        ModifyRemarkActivity remark = Robolectric.buildActivity(ModifyRemarkActivity.class).setup().get();
        ((EditText) remark.findViewById(R.id.etName)).setText("爱读书");
        remark.findViewById(R.id.tv_finish).performClick();
        StandIn.until(remark::isFinishing);
        assertEquals("爱读书", shadowOf(remark).getResultIntent().getStringExtra("new_emp_name"));
    }

    @Test
    public void settingsShowEnterpriseAndLogOut() throws Exception {
        StandIn.logIn("13800000002");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The enterprise name arrives from the server after setup, so the test waits for it. The
        // version label only has to be non-empty.
        StandIn.until(() -> "星河科技".contentEquals(((TextView) settings.findViewById(R.id.enterprise)).getText()));
        assertFalse(((TextView) settings.findViewById(R.id.version)).getText().toString().isEmpty());
        settings.findViewById(R.id.logout).performClick();
        // Log-out asks for confirmation first, and btn_p on the latest dialog confirms it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_p).performClick();
        StandIn.until(() -> !account().isLogin());
        assertEquals("bily://login", StandIn.nextActivity().getDataString());
    }

    @Test
    public void enterpriseSwitchReloadsHome() throws Exception {
        StandIn.logIn("13800000001");
        // The list: the user's masked phone, the two enterprises, a warning.
        ListView list = Robolectric.buildActivity(ChangeEnterpriseActivity.class).setup().get().findViewById(R.id.enterprise_list);
        // The adapter has four rows, as the comment above lists them, so position 2 is the second
        // enterprise and position 1 the first.
        StandIn.until(() -> list.getAdapter().getCount() == 4);
        shadowOf(list).performItemClick(2);
        assertEquals("bily://main", StandIn.nextActivity().getDataString());
        assertEquals("晨光教育集团", account().currentAccount().getUserInfo().enterpriseName);
        // and back
        ListView again = Robolectric.buildActivity(ChangeEnterpriseActivity.class).setup().get().findViewById(R.id.enterprise_list);
        StandIn.until(() -> again.getAdapter().getCount() == 4);
        // Switches back to the first enterprise so later tests find the account as before. Here
        // the test waits for the stored name instead of checking it at once.
        shadowOf(again).performItemClick(1);
        StandIn.until(() -> "星河科技有限公司".equals(account().currentAccount().getUserInfo().enterpriseName));
    }

    @Test
    public void studyRankShowsMyPlace() throws Exception {
        StandIn.logIn("13800000001");
        StudyRankActivity rank = Robolectric.buildActivity(StudyRankActivity.class).setup().get();
        // The user's own rank value fills in after loading. The month label only has to be
        // non-empty.
        StandIn.until(() -> !((TextView) rank.findViewById(R.id.tv_mine_value)).getText().toString().isEmpty());
        assertFalse(((TextView) rank.findViewById(R.id.tv_mid_month)).getText().toString().isEmpty());
    }

    @Test
    public void adminConsoleLinkIsCopied() throws Exception {
        CompanyManagementActivity page = Robolectric.buildActivity(CompanyManagementActivity.class).setup().get();
        TextView url = page.findViewById(R.id.textViewUrl);
        assertTrue(url.getText().toString().startsWith("https://"));
        url.performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void contactDialsSupport() throws Exception {
        ContactActivity page = Robolectric.buildActivity(ContactActivity.class).setup().get();
        page.findViewById(R.id.ll_service_number).performClick();
        // The support row starts an ACTION_DIAL intent with a tel URI, which opens the dialer and
        // does not place the call.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }

    @Test
    public void webPageClosesOnItsMessage() throws Exception {
        // about:blank gives the page a URL with no network page behind it. The test then calls the
        // WebView client's shouldOverrideUrlLoading itself with the message URL.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HybridActivity.class).putExtra("url", "about:blank");
        HybridActivity page = Robolectric.buildActivity(HybridActivity.class, start).setup().get();
        HybridView hybrid = page.findViewById(R.id.hybrid_view);
        android.webkit.WebView web = hybrid.getWebView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xmcampus://main?msgType=3");
        // msgType=3 finishes the page. The msgType=2 test below shows that message logging out
        // instead while the page stays open.
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPagesLeaveTheSessionAsItIs() throws Exception {
        StandIn.logIn("13800000001");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HybridActivity.class).putExtra("url", "about:blank");
        // Opens the web page three times. Afterwards a notices request must still return ret 0 and
        // the account must still be logged in, so building web pages leaves the session unchanged.
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(HybridActivity.class, start).setup();
        }
        assertEquals(0, ApiClient.getInstance().getServerApi().getLatestNotices(0, 1).blockingGet().get("ret").getAsInt());
        assertTrue(account().isLogin());
    }

    @Test
    public void anEmptyNameIsNotSent() throws Exception {
        StandIn.logIn("13800000003");
        // Built without the key_emp_name extra, and the field is then emptied.
        ModifyNameActivity page = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.etName)).setText("");
        page.findViewById(R.id.tv_finish).performClick();
        // An empty name only raises the toast; no save is sent and the page stays open.
        assertEquals("请输入新用户名", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void webPageLogsOutOnItsMessage() throws Exception {
        StandIn.logIn("13800000002");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HybridActivity.class).putExtra("url", "about:blank");
        HybridActivity page = Robolectric.buildActivity(HybridActivity.class, start).setup().get();
        android.webkit.WebView web = ((HybridView) page.findViewById(R.id.hybrid_view)).getWebView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xmcampus://main?msgType=2");
        // The log-out is checked right after the call returns, with no wait, so msgType=2 ends the
        // session synchronously.
        assertFalse(account().isLogin());
        assertFalse(page.isFinishing());
    }

    @Test
    public void rankingCoversTwelveMonthsEndingNow() {
        // getRecentMonths gives twelve year-month strings, oldest first, with the month not
        // zero-padded. Calendar.MONTH counts from 0, hence the +1: index 2 gives "3", and going
        // back 11 months from March gives April of the previous year, which must be months[0].
        // Both ends are computed in GMT+8.
        String[] months = StudyRankActivity.getRecentMonths();
        java.util.Calendar now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
        assertEquals(12, months.length);
        assertEquals(now.get(java.util.Calendar.YEAR) + "-" + (now.get(java.util.Calendar.MONTH) + 1), months[11]);
        now.add(java.util.Calendar.MONTH, -11);
        assertEquals(now.get(java.util.Calendar.YEAR) + "-" + (now.get(java.util.Calendar.MONTH) + 1), months[0]);
    }
}
