/*
 * Checks that the AccountManager service's binder serves the account held by the account library's
 * login controller and passes its change events on to a remote listener. Dynamic proxies implement
 * the provider and the controller: the controller returns the field current and keeps the listener
 * it is given. That lets the test change the account and fire a change by hand, then read both
 * through the binder interface.
 */
package com.ximalaya.xmlyeducation.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.AccountProvider;
import com.ximalaya.ting.android.xmlyeducation.account.common.AccountOptions;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** account-service: other processes read the account and hear of changes through the binder. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    /**
     * The account the proxied controller returns from getAccount; it is null until the test sets
     * it.
     */
    private Account current;
    /**
     * The listener the service registered with the controller; the test calls it directly to fire
     * a change.
     */
    private AccountListener<Account> registered;
    /**
     * The old and new accounts as the remote listener received them.
     */
    private Account[] heard;

    @Test
    @SuppressWarnings("unchecked")
    public void binderHandsOnAccountAndChanges() throws Exception {
        LoginController controller = (LoginController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LoginController.class}, (p, m, a) -> {
                    if (m.getName().equals("addAccountListener")) registered = (AccountListener<Account>) a[0];
                    // Any method other than getAccount returns null.
                    return m.getName().equals("getAccount") ? current : null;
                });
        AccountProvider provider = (AccountProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AccountProvider.class}, (p, m, a) -> m.getName().equals("getController") ? controller : null);
        // The library's AccountManager is given the proxy provider before the service is bound.
        com.ximalaya.ting.android.xmlyeducation.account.AccountManager.init(
                new AccountOptions.Builder(RuntimeEnvironment.getApplication(), "key").withProvider(provider).build());

        // For a binder in the same process, asInterface returns the stub itself, so calls run
        // directly without parceling.
        IAccountManager manager = IAccountManager.Stub.asInterface(
                Robolectric.setupService(AccountManager.class).onBind(null));
        // current is still null at this point, so the service must pass on null.
        assertNull(manager.getAccount());

        UserInfoBean bean = new UserInfoBean();
        bean.data = new UserInfo();
        bean.data.uid = 5;
        // Setting current after binding still shows up, which shows that getAccount asks the
        // controller again on every call.
        current = new Account(bean);
        assertEquals(5, manager.getAccount().getUserInfo().uid);

        manager.registerAccountListener(new IAccountListener.Stub() {
            @Override
            public void onAccountChanged(Account oldAccount, Account newAccount) {
                heard = new Account[]{oldAccount, newAccount};
            }
        });
        // Firing the controller-side listener must reach the remote listener with the old and new
        // accounts in that order.
        registered.onAccountChanged(current, null);
        assertEquals(current, heard[0]);
        assertNull(heard[1]);
    }
}
