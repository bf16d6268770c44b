/*
 * Links the class course list screen to its presenter. The presenter pushes the first page through
 * showCourses and later pages through appendCourses, and ends a pull-to-refresh through
 * setRefreshing.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.fragment;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean;

public interface ClassCourseContract {
    interface View extends StatusView<Presenter> {
        void showCourses(ListCourseDataBean courses);
        void appendCourses(ListCourseDataBean courses);
        void setRefreshing(boolean isRefreshing);
    }

    interface Presenter extends PresenterLifecycle {
        void refresh();
        /**
         * start is an item offset into the class's course list; the fragment passes the number of
         * courses it already holds.
         */
        void loadCourses(int start, int pageSize);
    }
}
