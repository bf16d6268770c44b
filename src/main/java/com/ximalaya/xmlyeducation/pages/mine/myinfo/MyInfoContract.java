/*
 * Pairs the profile screen with its presenter: the presenter pushes the account, upload progress
 * and the new avatar URL into View. The screen calls Presenter to load or read the account and to
 * upload a local image file.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.service.account.Account;

public interface MyInfoContract {
    interface View extends StatusView<Presenter> {
        void showAccount(Account account);

        void showUploadDialog();

        void onUploadSuccess();

        void onUploadFailure();

        void showAvatar(String avatar);
    }

    interface Presenter extends PresenterLifecycle {
        void loadAccount();

        Account getAccount();

        void uploadAvatar(String localPath);
    }
}
