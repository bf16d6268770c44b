/*
 * Checks how AbstractAccountController routes a login to the action registered for its type. A
 * Refusing action, registered through startLogin, answers type mobile and fails every login with
 * code -2310. Result keeps whatever failure it receives. A login of type mobile reaches the action
 * with the caller's own params map. A type that no action answers fails with -2.
 */
package com.ximalaya.ting.android.xmlyeducation.account.controller.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;

import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.common.AccountOptions;
import com.ximalaya.ting.android.xmlyeducation.account.AccountManager;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginAction;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** account-lib: login goes to the action registered for its type; an unknown type fails with -2. */
@RunWith(RobolectricTestRunner.class)
public class AbstractAccountControllerTest {

    /**
     * Smallest concrete controller; release has nothing to free.
     */
    static class Controller extends AbstractAccountController<LoginAccount> {
        @Override
        public void release() {
        }
    }

    static class Refusing extends LoginAction<LoginAccount> {
        Map<String, String> params;

        @Override
        public String getType() {
            return "mobile";
        }

        @Override
        protected void doLogin(AppCompatActivity context, Map<String, String> params, LoginCallback<LoginAccount> callback) {
            // Keeps the map so the test can check that the same instance arrived.
            this.params = params;
            callback.onFailure(new LoginResult(-2310, "用户名或密码错误"));
        }
    }

    static class Result implements LoginCallback<LoginAccount> {
        LoginResult failure;

        @Override
        public void onSuccess(LoginAccount account) {
        }

        @Override
        public void onFailure(LoginResult result) {
            failure = result;
        }
    }

    @Test
    public void loginDispatchesByType() {
        // AccountManager is set up with the test application and a key before the controller is
        // built.
        AccountManager.init(new AccountOptions.Builder((Application) RuntimeEnvironment.getApplication(), "key").build());
        Controller controller = new Controller();
        Refusing action = new Refusing();
        controller.startLogin(action);
        Map<String, String> params = Collections.singletonMap("mobile", "13800000000");

        Result result = new Result();
        // The activity is passed as null; Refusing never uses it.
        controller.login(null, params, result, "mobile");
        assertSame(params, action.params);
        assertEquals(-2310, result.failure.getCode());

        Result unknown = new Result();
        // No action is registered for fax, so the failure comes from the controller with -2 rather
        // than from Refusing's -2310.
        controller.login(null, params, unknown, "fax");
        assertEquals(-2, unknown.failure.getCode());
    }
}
