/*
 * Pairs the stage-detail screen with its presenter. The presenter loads a stage, deletes it and
 * sends like or unlike requests, and it reports back through the view's show and failure
 * callbacks.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.plan;

import com.ximalaya.xmlyeducation.LoadingView;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.bean.actionplan.option.OptionBean;
import com.ximalaya.xmlyeducation.bean.actionplan.practice.PracticeBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageDetailDataBean;

public interface PlanContract {
    /**
     * showLoading, showStatus, clearStatus and the progress-dialog calls the presenter uses come
     * through LoadingView.
     */
    interface PlanView extends LoadingView<PlanPresenter> {
        void showStageDetail(StageDetailDataBean detail);
        void showOption(OptionBean option);
        void showPractice(PracticeBean practice);

        void onDeleted();
        void onLikeFailed();
        void onUnlikeFailed();
    }

    /**
     * destroy comes from PresenterLifecycle.
     */
    interface PlanPresenter extends PresenterLifecycle {
        void loadDetail();
        void deleteStage();

        void like();
        void unlike();
    }
}
