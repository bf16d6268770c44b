/*
 * Defines the two-way contract for the mine page. The presenter uploads avatars and can be
 * detached. The view gets account, avatar, study info, admin flag and upload-progress callbacks,
 * and receives its presenter through StatusView.
 */
package com.ximalaya.xmlyeducation.pages.mine;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.studyInfo.StudyInfo;
import com.ximalaya.xmlyeducation.service.account.Account;

public interface MineContract {

    interface MinePresenterContract extends PresenterLifecycle {
        void detach();

        void uploadAvatar(String path);
    }

    interface MineView extends StatusView<MinePresenterContract> {

        void showAvatarUploadSuccess();
        void showAvatarUploadFailure();
        void showUploading();

        void showAccount(Account account);

        void showAvatar(String avatar);

        void showStudyInfo(StudyInfo studyInfo);

        void showAdminState(boolean isAdmin);
    }
}
