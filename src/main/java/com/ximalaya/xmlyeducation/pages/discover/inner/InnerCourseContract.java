/*
 * Pairs a presenter that starts, reloads the whole course list and loads further pages by offset
 * and size with a view that replaces or appends course data, toggles its refresh indicator and
 * reports network errors.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner;

import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.pages.discover.book.fragment.BookListContract;

public interface InnerCourseContract {

    interface InnerPresenterContract extends PresenterLifecycle {
        void start();
        void loadCourses();
        void loadMoreCourses(int offset, int pageSize);
    }

    interface InnerViewContract extends StatusView<BookListContract.BookListPresenterApi> {
        void showCourses(ListCourseDataBean data);
        void setRefreshing(boolean show);
        void appendCourses(ListCourseDataBean data);
        void showNetworkError();
    }
}
