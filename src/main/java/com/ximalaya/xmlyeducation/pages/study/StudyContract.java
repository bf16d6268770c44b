/*
 * Pairs the study screen with its presenter. The view receives a finish signal for each feed
 * request and the parsed lesson feed, and the presenter adds nothing beyond PresenterLifecycle.
 */
package com.ximalaya.xmlyeducation.pages.study;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;

public interface StudyContract {

    interface StudyView extends StatusView<StudyPresenter> {

        void onRequestFinished();

        void showLessonFeed(ListLessonFeedDataBean dataBean);
    }

    interface StudyPresenter extends PresenterLifecycle {

    }

}
