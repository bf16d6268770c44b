/*
 * Declares a paging contract: the presenter refreshes or loads a page by offset and size, and the
 * view shows, appends or stops refreshing course data.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment;

import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;

public interface CourseBasicContract {

    interface CoursePresenter extends PresenterLifecycle {
        void refresh();
        void loadCourses(int offset, int pageSize);
    }

    interface CourseView extends StatusView<CoursePresenter> {
        void showCourses(ListCourseDataBean courseDataBean);
        void appendCourses(ListCourseDataBean courseDataBean);
        void setRefreshing(boolean refreshing);
    }
}
