/*
 * Defines the three roles of the enterprise switch screen. The model reads the current account and
 * sends the switch request. The view shows the account, loading state and errors, and opens home;
 * the presenter receives the user's switch choice.
 */
package com.ximalaya.xmlyeducation.pages.enterprise;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.service.account.Account;

import io.reactivex.Single;

public interface EnterpriseContract {

    interface EnterpriseModel extends ModelObserver<EnterprisePresenter> {
        Account getAccount();

        /**
         * Returns null when the request cannot be started, so callers must check before
         * subscribing.
         */
        @Nullable
        Single<Account> switchEnterprise(UserInfo.Enterprise enterprise);
    }

    interface EnterpriseView extends StatusView<EnterprisePresenter> {
        void showAccount(Account account);
        void showLoading(boolean show);
        void showError(int code, String msg);

        /**
         * Called after a successful switch to leave this screen for the main page.
         */
        void openHome();
    }

    interface EnterprisePresenter extends PresenterLifecycle {
        void switchEnterprise(UserInfo.Enterprise enterprise);
    }

}
