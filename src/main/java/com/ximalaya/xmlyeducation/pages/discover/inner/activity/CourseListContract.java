/*
 * Declares the view and presenter pair for one category's course list: refresh() reloads the first
 * page, loadMore(offset, count) asks for further pages, and the view shows, appends or stops
 * refreshing.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.activity;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean;

public interface CourseListContract {
  interface CourseListView extends StatusView<CourseListPresenter> {
    void showCourses(ListCourseDataBean courses);

    void setRefreshing(boolean b);

    void appendCourses(ListCourseDataBean data);
  }

  interface CourseListPresenter extends PresenterLifecycle {
    void refresh();

    void loadMore(int offset, int count);
  }
}
