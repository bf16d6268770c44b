/*
 * Serves IAccountManager calls from other processes by forwarding them to the login controller of
 * the process this service runs in. Calls arrive through the stub's onTransact, and account
 * changes flow back through each registered remote listener.
 */
package com.ximalaya.xmlyeducation.service.account;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;

/**
 * The account service AccountClient binds to: hands the account held by the main process's
 * login controller to the other processes, and runs their logout, login and listeners there.
 */
public class AccountManager extends Service {

    private final IAccountManager.Stub binder = new IAccountManager.Stub() {
        @Override
        public Account getAccount() {
            return controller().getAccount();
        }

        @Override
        public void registerAccountListener(final IAccountListener listener) {
            // Each call adds a fresh wrapper, so a listener registered twice is told of each
            // change twice.
            controller().addAccountListener(new AccountListener<Account>() {
                @Override
                public void onAccountChanged(Account old, Account newAccount) {
                    try {
                        listener.onAccountChanged(old, newAccount);
                    } catch (RemoteException e) {
                        // A failed remote call, as when the listener's process has died, drops
                        // this wrapper so later changes skip it.
                        controller().removeAccountListener(this);
                    }
                }
            });
        }

        @Override
        public void toLogout() {
            controller().logout();
        }

        @Override
        public void toLogin() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
            // Needed because the activity is started from a Service context rather than from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    @SuppressWarnings("unchecked")
    private static LoginController<Account> controller() {
        // Looked up on every call rather than cached; the cast assumes the controller holds
        // Account objects.
        return com.ximalaya.ting.android.xmlyeducation.account.AccountManager.getController();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
