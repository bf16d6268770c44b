/*
 * Declares the view/presenter pair for one course's live lesson tab: the presenter loads pages by
 * offset, and the view gives the course id and receives the first or appended pages on top of the
 * loading states it inherits.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.fragment;

import com.ximalaya.xmlyeducation.LoadingView;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;

public interface LiveCourseContract {

    interface LiveCourseContractView extends LoadingView<LiveCourseContractPresenter> {

        void showFirstPage(LiveListBean data);

        void appendPage(LiveListBean data);

        long getCourseId();
    }

    interface LiveCourseContractPresenter extends PresenterLifecycle {

        void loadPage(int nextOffset, int step);
    }
}
