/*
 * Ties a view that shows, appends and toggles loading for a paged course list to a presenter that
 * refetches the first page or fetches a later one.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.fragment;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean;

public interface PublicCourseCategoryContract {
    interface View extends StatusView<Presenter> {
        void showCourseList(ListCourseDataBean courseList);

        void setLoading(boolean refresh);

        void appendCourseList(ListCourseDataBean loadedCourse);
    }

    interface Presenter extends PresenterLifecycle {
        void reload();

        /**
         * The fragment passes its count of loaded courses as offset and 10 as limit.
         */
        void loadMore(int offset, int limit);
    }
}
