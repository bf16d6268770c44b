/*
 * Ties the settings screen together: the view shows the flow switch, cache size, version, update
 * dot, enterprise name, toasts and a loading state. The presenter reacts to taps and lifecycle.
 * The model wraps the config and account services, cache files, the version check and logout.
 */
package com.ximalaya.xmlyeducation.pages.settings;

import android.app.Activity;
import android.support.annotation.StringRes;

import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.app.update.UpdateManager;
import com.ximalaya.xmlyeducation.service.account.Account;

public interface SettingsContract {

    interface SettingsModel extends ModelObserver<SettingsPresenter> {

        boolean isDataFlowEnabled();

        void setDataFlowEnabled(boolean enabled);

        void clearCache();

        /**
         * Total cache size in bytes, which the presenter formats for display.
         */
        long getCacheSize();

        /**
         * Completes through the callback; the presenter uses it for the version-row check.
         */
        void requestLogout(UpdateManager.UpdateCallback callback);

        String getVersionName();

        void logout();

        void addAccountListener(AccountListener accountListener);

        void removeAccountListener(AccountListener accountListener);

        Account getAccount();
    }


    /**
     * SettingsPresenterImpl shows how these are used: detach must follow construction, because
     * construction registers an account listener.
     */
    interface SettingsPresenter extends PresenterLifecycle {

        void onFlowToggle(boolean enabled);

        void onCacheClick();

        void onVersionClick();

        void onAboutClick(Activity activity);

        /**
         * In the implementation this logs out and then opens the login page in a new task.
         */
        void onLoginClick(Activity activity);

        void detach();
    }


    interface SettingsView extends StatusView<SettingsPresenter> {

        void setFlowEnabled(boolean enabled);

        void showCacheSize(String size);

        void showVersion(String version);

        void showNewVersion(boolean newVersion);

        void showEnterprise(String enterprise);

        void showToast(@StringRes int textId);

        @Override
        void clearStatus();

        @Override
        void showLoading();
    }
}
