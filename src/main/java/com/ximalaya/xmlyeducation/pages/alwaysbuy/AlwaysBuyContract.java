/*
 * Defines the pair of interfaces for the purchased-course tab: the view shows records and refresh
 * state, and the presenter loads records and is released on teardown.
 */
package com.ximalaya.xmlyeducation.pages.alwaysbuy;

import com.ximalaya.xmlyeducation.LoadingView;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordsDataBean;
import com.ximalaya.xmlyeducation.PresenterLifecycle;

public class AlwaysBuyContract {

    interface CourseRecordsView extends LoadingView<CoursePresenter> {
        void showCourseRecords(CourseRecordsDataBean recordsDataBean);
        void setRefreshing(boolean refreshState);
    }

    interface CoursePresenter extends PresenterLifecycle {
        void loadCourseRecords();

        void release();
    }
}
