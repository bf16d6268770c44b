/*
 * Defines the two sides of the practice feed screen. The View shows pages of practices and rolls
 * back like state when a request fails, while the Presenter sends the load, delete, like and
 * unlike requests. Position arguments are list indices that the presenter passes back to the view
 * unchanged.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.practice;

import com.ximalaya.xmlyeducation.LoadingView;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.bean.actionplan.practice.PracticesDataBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;

public interface PracticeContract {

    interface View extends LoadingView<Presenter> {

        void appendPractices(PracticesDataBean practice);

        void refreshPractices(PracticesDataBean practice);

        long getOptionId();

        void onPracticeDeleted(int position, StageBean stage);

        void onLikeFailed(int position);

        void onUnlikeFailed(int position);
    }

    interface Presenter extends PresenterLifecycle {

        void loadPractices(int currentPage, int limit);

        void deletePractice(long practiceId, int position);

        void likePractice(long practiceId, int position);

        void unlikePractice(long practiceId, int position);
        
    }
}
