/*
 * Covers the masked phone on the account page and the number change on ModifyTeleNumberActivity.
 * That page replaces its step views in place: old number, its SMS code, new number, its code, then
 * log-out. The change test moves the shared test account from OLD to NEW and, at its end, moves it
 * back through the server API, so other tests that log in with OLD still find it.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.network.EducationApi;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.login.password.AccountActivity;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;

/** account-security and change-phone: the masked number, then old number, its code, the new number, its code, and log-out. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneJobTest {
    /**
     * The change test ends by moving the account back to this number.
     */
    private static final String OLD = "13800000003";
    private static final String NEW = "13900000033";

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Subscribes and waits until a non-null reply is stored in the one-element array. An error is
     * only printed and never stored, so this helper gives no result for a failing request. The
     * cast to T is unchecked.
     */
    private static <T> T reply(Single<T> request) throws Exception {
        final Object[] reply = {null};
        request.subscribe(r -> reply[0] = r, Throwable::printStackTrace);
        StandIn.until(() -> reply[0] != null);
        return (T) reply[0];
    }

    @Test
    public void accountPageMasksThePhoneAndOpensTheNumberChange() throws Exception {
        StandIn.logIn("13800000001");
        AccountActivity page = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The middle four digits are masked, so 13800000001 shows as 138****0001.
        assertEquals("138****0001", ((TextView) page.findViewById(R.id.tvNumber)).getText().toString());
        page.findViewById(R.id.tvNumberTitle).performClick();
        assertEquals(ModifyTeleNumberActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }

    @Test
    public void numberChangesThroughBothCodesAndTheUserLogsOut() throws Exception {
        StandIn.logIn(OLD);
        ModifyTeleNumberActivity page = Robolectric.buildActivity(ModifyTeleNumberActivity.class).setup().get();
        // 完成 (log out) shows only once the number is changed.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.tv_finish).getVisibility());
        page.findViewById(R.id.btn_change_number).performClick();
        // Each step swaps the views, so the test waits for the next step's field to exist before
        // typing into it.
        StandIn.until(() -> page.findViewById(R.id.etNewNumber) != null);
        ((EditText) page.findViewById(R.id.etNewNumber)).setText(OLD);
        page.findViewById(R.id.btn_Next).performClick();
        StandIn.until(() -> page.findViewById(R.id.et_code) != null);
        ((EditText) page.findViewById(R.id.et_code)).setText(StandIn.smsCode(OLD));
        StandIn.until(() -> page.findViewById(R.id.etNewNumber) != null);
        ((EditText) page.findViewById(R.id.etNewNumber)).setText(NEW);
        page.findViewById(R.id.btn_Next).performClick();
        StandIn.until(() -> page.findViewById(R.id.et_code) != null);
        ((EditText) page.findViewById(R.id.et_code)).setText(StandIn.smsCode(NEW));
        // Waits both for the finish button to show and for the code field to be gone, which means
        // the second code was accepted.
        StandIn.until(() -> page.findViewById(R.id.tv_finish).getVisibility() == android.view.View.VISIBLE
                && page.findViewById(R.id.et_code) == null);
        page.findViewById(R.id.tv_finish).performClick();
        AccountDelegate account = (AccountDelegate) MainApplication.getInstance().getService("account");
        assertFalse(account.isLogin());
        assertEquals("bily://login", StandIn.nextActivity().getDataString());

        // The user now logs in with the new number (once the log-out's request is done, so it can't
        // end the new session); the number is given back for the other tests.
        StandIn.settle();
        StandIn.logIn(NEW);
        // Reverts through the API. A code for NEW is sent and validated with type 5 to get a
        // token, then a code for OLD is sent, and modifyMobile moves the account from NEW to OLD
        // with that code and the token. ret 0 confirms the revert.
        EducationApi api = ApiClient.Companion.getInstance().getServerApi();
        reply(api.sendSmsCode(NEW, 5));
        String token = reply(api.validateSmsCode(NEW, 5L, StandIn.smsCode(NEW))).data.token;
        reply(api.sendSmsCode(OLD, 5));
        BaseBean back = reply(api.modifyMobile(NEW, OLD, StandIn.smsCode(OLD), token));
        assertEquals(0, back.ret);
    }
}
