/*
 * Couples a course-list presenter, which loads the first page or any offset and limit for an
 * enterprise and subject, with a view that replaces or appends course data, stops refreshing and
 * can switch to an empty view.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment;

import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;

/**
 * 分页加载课程列表方案
 */
public interface CourseListContract {

    interface CourseListPresenter extends PresenterLifecycle {
        void start();
        void loadCourses(int enterpriseId, int subjectId);
        void loadCoursePage(int enterpriseId, int subjectId, int offset, int limit);
    }

    interface CourseListView extends StatusView<CourseListPresenter> {
        void showCourses(ListCourseDataBean data);
        void appendCourses(ListCourseDataBean courseDataBean);
        void setRefreshing(boolean refreshing);
        void initEmptyView();
    }
}
