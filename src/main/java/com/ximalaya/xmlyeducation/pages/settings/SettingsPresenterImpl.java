/*
 * Presenter for the settings screen: it reads from SettingsContract.SettingsModel and pushes
 * display values into the view. It registers itself as an account listener when built and removes
 * itself in detach, so the enterprise name follows account changes. destroy() fills the screen
 * once; the flow toggle, cache clear, version check and logout each call the model and then
 * refresh the view. Every view update first checks that the view is still attached.
 */
package com.ximalaya.xmlyeducation.pages.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.update.UpdateManager;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.utils.AppHelper;

public class SettingsPresenterImpl extends BasePresenter<SettingsContract.SettingsView, SettingsContract.SettingsModel>
        implements AccountListener, SettingsContract.SettingsPresenter {

    @Override
    public void onAccountChanged(LoginAccount oldAccount, LoginAccount newAccount) {
        // Both accounts are cast to the app's Account type; any other LoginAccount subtype throws
        // ClassCastException.
        updateUserInfo((com.ximalaya.xmlyeducation.service.account.Account) oldAccount,(com.ximalaya.xmlyeducation.service.account.Account) newAccount);
    }

    public SettingsPresenterImpl(SettingsContract.SettingsView mView, SettingsContract.SettingsModel mModel) {
        super(mView, mModel);
        // This registration lasts until detach, which the activity calls in onDestroy.
        getModel().addAccountListener(this);
    }

    @Override
    public void onAboutClick(Activity activity) {

    }

    /**
     * Fills the whole screen from the model; the update dot starts hidden until a version check
     * reports otherwise.
     */
    @Override
    public void destroy() {
        SettingsContract.SettingsView view = getView();
        SettingsContract.SettingsModel model = getModel();

        if(view != null) {
            view.setFlowEnabled(model.isDataFlowEnabled());
            view.showCacheSize(TimeFormatUtils.formatSize(model.getCacheSize()));
            view.showVersion(model.getVersionName());
            view.showNewVersion(false);

            Account account = getModel().getAccount();
            // The enterprise name is shown only when there is an account with user info.
            if(account!=null) {
                UserInfo userInfo = account.getUserInfo();
                if(userInfo!=null) {
                    view.showEnterprise(AppHelper.getEnterpriseName(userInfo));
                }
            }
        }
    }

    @Override
    public void onFlowToggle(boolean enabled) {
        // The model is updated first, then the view shows the new state.
        getModel().setDataFlowEnabled(enabled);

        SettingsContract.SettingsView view = getView();
        if(view != null) {
            view.setFlowEnabled(enabled);
        }
    }

    @Override
    public void onCacheClick() {
        // The size is measured again after deleting, so anything that could not be removed still
        // shows.
        getModel().clearCache();

        SettingsContract.SettingsView view = getView();
        if(view != null) {
            view.showCacheSize(TimeFormatUtils.formatSize(getModel().getCacheSize()));
        }
    }

    /**
     * Shows the loading dialog, and both callback paths close it; the dot is only turned on, never
     * off, here.
     */
    @Override
    public void onVersionClick() {
        final SettingsContract.SettingsView view = getView();
        if(view == null) {
            return;
        }
        view.showLoading();
        getModel().requestLogout(new UpdateManager.UpdateCallback() {
            @Override
            public boolean onUpdateChecked(boolean needUpdate) {
                SettingsContract.SettingsView currView = getView();
                if(currView != null)  {
                    if(needUpdate) {
                        currView.showNewVersion(true);
                    }
                    currView.clearStatus();
                }
                return false;
            }

            @Override
            public void onError() {
                SettingsContract.SettingsView currView = getView();
                if(currView != null) {
                    currView.clearStatus();
                    // A failed check also tells the user the network failed.
                    currView.showToast(R.string.text_error_network);
                }
            }
        });
    }

    @Override
    public void onLoginClick(Activity activity) {
        // Local logout happens before the login page opens; NEW_TASK with CLEAR_TASK drops the
        // settings screen from the back stack.
        getModel().logout();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
        // open the login page in a fresh task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * With no account or no user info the enterprise text is set to an empty string, so a previous
     * name is cleared.
     */
    public void updateUserInfo(Account oldAccount,Account newAccount) {
        String enterprise = null;

        if(newAccount!=null) {
            if(newAccount.getUserInfo()!=null) {
                enterprise = AppHelper.getEnterpriseName(newAccount.getUserInfo());
            }
        }

        SettingsContract.SettingsView view  = getView();
        if(view != null) {
            view.showEnterprise(enterprise == null?"":enterprise);
        }
    }

    /**
     * Must be called when the screen goes away, or the account service keeps a reference to this
     * presenter.
     */
    @Override
    public void detach() {
        getModel().removeAccountListener(this);
    }


}
