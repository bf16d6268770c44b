/*
 * Singleton that binds to the AccountManager service and exposes it to this process through an
 * IAccountManager proxy. Creating the instance starts the bind. When the service connects, the
 * client stores the proxy, registers a LoginChecker with the router, registers its own
 * IAccountListener so the service can push changes, and watches the binder for death. Account
 * changes from the service are passed on to every locally added AccountListener. If the service
 * process dies, the proxy is cleared and the client binds again, so reads return null or false
 * until it reconnects.
 */
package com.ximalaya.xmlyeducation.service.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.ting.android.xmlyeducation.router.RouterHelper;
import com.ximalaya.ting.android.xmlyeducation.router.core.LoginChecker;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class AccountClient {
    private static final String TAG = "AccountClient";
    /**
     * A new latch with count 1 is created on every bind, and both connect and disconnect count it
     * down.
     */
    private CountDownLatch connectLatch;
    private IAccountManager accountManager;
    /**
     * Copy-on-write lets onAccountChanged iterate on a binder thread while add and remove run
     * elsewhere without a ConcurrentModificationException. Adding the same listener twice makes it
     * get two calls, and remove drops only one of the copies.
     */
    private CopyOnWriteArrayList<AccountListener<Account>> listeners = new CopyOnWriteArrayList<>();
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns the local object when the service is in the same process and a
            // proxy otherwise.
            accountManager = IAccountManager.Stub.asInterface(service);
            // A new checker is registered on every connection, including reconnects after the
            // binder dies. It reads the proxy each time it is called, so it reports logged out
            // while the proxy is null.
            RouterHelper.register(new LoginChecker() {
                @Override
                public boolean isLoggedIn() {
                    try {
                        IAccountManager manager = getAccountManager();
                        if (manager == null)
                            return false;
                        return manager.getAccount().isLogin();
                    } catch (RemoteException e) {
                        LogUtils.debug(TAG, e.getMessage());
                    }
                    return false;
                }

                @Override
                public Intent getLoginIntent() {
                    return new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
                }
            });
            try {
                // If this registration fails, the failure is only printed and local listeners
                // never hear of account changes.
                accountManager.registerAccountListener(accountListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The latch is released before linkToDeath, so code waiting on it can resume before
            // death monitoring is in place.
            connectLatch.countDown();
            try {
                accountManager.asBinder().linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The disconnect also releases the latch so that nothing waits forever. The proxy is
            // left as it is here and is cleared only in binderDied.
            connectLatch.countDown();
        }
    };

    private IAccountListener accountListener = new IAccountListener.Stub() {

        @Override
        public void onAccountChanged(Account oldAccount, Account newAccount) throws RemoteException {
            // When the service is in another process, this runs on a binder thread, so listeners
            // cannot assume they are on the main thread.
            for (AccountListener<Account> listener : listeners) {
                listener.onAccountChanged(oldAccount, newAccount);
            }
        }
    };

    // Rebinds to the account service when its process dies
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            // The recipient is unlinked and the proxy cleared before rebinding, so reads during
            // the gap return null instead of reaching a dead binder.
            accountManager.asBinder().unlinkToDeath(this, 0);
            accountManager = null;
            bindAccountService();
        }
    };

    /**
     * Binding starts when getInstance is first called, not when the app starts.
     */
    private AccountClient() {
        bindAccountService();
    }

    /**
     * The holder class is initialized by the JVM on the first call, so exactly one instance is
     * created.
     */
    public static AccountClient getInstance() {
        return SingletonHolder.instance;
    }

    @Nullable
    public Account getAccount() {
        // Returns null while unbound and also when the remote call throws.
        if (getAccountManager() == null)
            return null;
        try {
            return getAccountManager().getAccount();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addListener(AccountListener<Account> listener) {
        this.listeners.add(listener);
    }

    public void removeListener(AccountListener<Account> listener) {
        this.listeners.remove(listener);
    }

    /**
     * Any exception is only printed. This includes the one raised when the proxy is still null, so
     * logout does nothing before the service connects.
     */
    public void logout() {
        try {
            getAccountManager().toLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login() {
        try {
            getAccountManager().toLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run before the constructor body, so the context is set before
     * bindAccountService uses it, even though this field is declared below the constructor.
     */
    private Context context = BaseApplication.getInstance();

    @Nullable
    private IAccountManager getAccountManager() {
        return accountManager;
    }

    private void bindAccountService() {
        connectLatch = new CountDownLatch(1);
        Intent intent = new Intent(context, AccountManager.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The boolean result of
        // bindService is ignored.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private static class SingletonHolder {
        private static final AccountClient instance = new AccountClient();
    }

}
