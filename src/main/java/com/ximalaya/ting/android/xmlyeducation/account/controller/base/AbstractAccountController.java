/*
 * Keeps the current account as an encrypted string in the private SharedPreferences file
 * account_service, under the key account, and drives login through a LoginActionRegistry. login
 * remembers the caller's callback and passes the controller itself to the chosen action. A
 * successful action therefore lands in onSuccess, which stores the account, forwards it to the
 * caller and then tells the listeners. getAccount decrypts and reparses the stored string on every
 * call. Subclasses supply release, and overrides of CallSuper methods must call the base version.
 */
package com.ximalaya.ting.android.xmlyeducation.account.controller.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.CallSuper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.AccountManager;
import com.ximalaya.ting.android.xmlyeducation.account.common.AccountConfig;
import com.ximalaya.ting.android.xmlyeducation.account.common.NativeTool;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.account.login.LoginCallback;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginAction;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginActionRegistry;
import com.ximalaya.ting.android.xmlyeducation.account.login.actions.LoginResult;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractAccountController<T extends LoginAccount> implements LoginController<T>, LoginCallback<T> {

    /**
     * Created lazily on the first add. The copy-on-write set ignores duplicate listeners and lets
     * a listener add or remove listeners while notification is iterating.
     */
    private CopyOnWriteArraySet<AccountListener<T>> listeners;
    private LoginActionRegistry<T> actionRegistry;
    //登录回调
    private LoginCallback<T> loginCallback;
    /**
     * Taken from AccountConfig, so AccountManager.init must have run before a controller is built.
     */
    protected Context context;


    public AbstractAccountController() {
        context = AccountConfig.getContext();
        actionRegistry = new LoginActionRegistry<>();
    }

    @Override
    public final boolean isLogin() {
        T account = getAccount();
        // No stored account gives false, as does a stored account whose own isLogin is false.
        return account != null && account.isLogin();
    }

    @Override
    @CallSuper
    public synchronized T getAccount() {
        SharedPreferences account_service = context.getSharedPreferences("account_service", Context.MODE_PRIVATE);
        String str = account_service.getString("account", null);
        if (!TextUtils.isEmpty(str)) {
            // Decrypts with the same key that onSuccess and setAccount use, then the provider
            // parses the plain string.
            String json = NativeTool.decrypt(context, str, AccountConfig.getEncryptKey());
            return AccountManager.getAccount(json);
        }
        return null;
    }

    @Override
    public void login(AppCompatActivity context, Map<String, String> params, LoginCallback<T> callback, String type) {
        loginCallback = callback;
        // The controller, not callback, goes to the action, so a success is persisted before the
        // caller hears of it. A type with no action fails at once with code -2.
        actionRegistry.login(context, params, this, type);
    }

    /**
     * 退出登录:
     * 1.清除当前用户缓存
     * 2.回调当前账号监听器 第一个参数当前账户为“旧账户”,第二个参数新账户为null
     */
    @CallSuper
    @Override
    public void logout() {
        T account = getAccount();
        //1.清除当前用户缓存
        SharedPreferences account_service = context.getSharedPreferences
                ("account_service", Context.MODE_PRIVATE);
        // commit writes synchronously, so a getAccount right after this returns null.
        account_service.edit().putString("account", null).commit();
        //2.回调当前账号监听器 此时getAccount返回null
        notifyAccountChanged(account, null);
    }

    @Override
    public final void addAccountListener(AccountListener<T> listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }
        listeners.add(listener);
    }

    @Override
    public final void removeAccountListener(AccountListener<T> listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 注册登录动作
     */
    @CallSuper
    @Override
    public void startLogin(LoginAction<T> action) {
        // A later action with the same type replaces the earlier one, including the built-in ones.
        actionRegistry.register(action);
    }

    @Override
    public LoginCallback<T> getCallback(String loginType) {
        // After login for a registered type this returns the controller itself, since login hands
        // this to the action.
        return actionRegistry.getCallback(loginType);
    }

    /**
     * 所有登录动作成功的回调
     */
    @CallSuper
    @Override
    public void onSuccess(T account) {
        //1.缓存账户
        String accountStr = account.toString();
        String encrypt =
                NativeTool.encrypt(context, accountStr, AccountConfig.getEncryptKey());
        SharedPreferences accountPrefs = context.getSharedPreferences
                ("account_service", Context.MODE_PRIVATE);
        // commit finishes before the callback and listeners run, so any of them that calls
        // getAccount already sees the new account.
        accountPrefs.edit().putString("account", encrypt).commit();
        //2.回调登录成功回调
        if (loginCallback != null) {
            loginCallback.onSuccess(account);
        }
        //3.回调账户登录监听器 第一个参数旧账户为null，第二个是新登录账户 始终不为null
        notifyAccountChanged(null, account);
    }

    /**
     * 所有登录动作失败的回调
     */
    @CallSuper
    @Override
    public final void onFailure(LoginResult result) {
        loginCallback.onFailure(result);
    }

    //==============================================================================================
    //刷新账户
    @CallSuper
    @Override
    public void setAccount(T newAccount) {
        T account = getAccount();
        // Writes only on a real change. Stored null and new B writes and notifies (null, B).
        // Stored A and a new account equal to A skips. Both null is skipped by the reference test.
        // A null new account clears the entry.
        if (account != newAccount && (account == null || (newAccount == null || !newAccount.equals(account)))) {
            String newStr = newAccount == null ? null : newAccount.toString();
            String encrypt = newStr == null ? null :
                    NativeTool.encrypt(context, newStr, AccountConfig.getEncryptKey());
            SharedPreferences accountPrefs = context.getSharedPreferences
                    ("account_service", Context.MODE_PRIVATE);
            accountPrefs.edit().putString("account", encrypt).commit();
            //回调监听器 第一个参数当前账户为“旧账户”,第二个参数新账户为newAccount
            notifyAccountChanged(account, newAccount);
        }
    }

    /**
     * Shares the controller's monitor with getAccount. Each listener is called on the caller's
     * thread, in the order it was added.
     */
    private final synchronized void notifyAccountChanged(T oldAccount, T newAccount) {
        if (listeners != null) {
            for (AccountListener<T> listener : listeners) {
                listener.onAccountChanged(oldAccount, newAccount);
            }
        }
    }
}
