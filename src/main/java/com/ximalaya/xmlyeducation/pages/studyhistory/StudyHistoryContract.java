/*
 * Pairs a presenter interface and a view interface for each of the two study history tabs, books
 * and courses. Each presenter loads or refreshes records, deletes one record by id and releases
 * itself. Each view toggles its refresh indicator, shows a records bean, reports an error and
 * drops one record by id.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory;

import com.ximalaya.xmlyeducation.LoadingView;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.bean.record.BookRecordsDataBean;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordsDataBean;

public class StudyHistoryContract {
    interface BookPresenter extends PresenterLifecycle {
        void loadBookRecords();
        void releaseBookPresenter();
        void deleteBookRecord(long bookId);
    }
    interface BookView extends LoadingView<BookPresenter> {
        void setBookRefreshing(boolean refreshing);
        void showBookRecords(BookRecordsDataBean recordsDataBean);
        void showBookError();
        void removeBookRecord(long bookId);
    }

    interface CoursePresenter extends PresenterLifecycle {
        void refreshCourseRecords();
        void releaseCoursePresenter();
        void deleteCourseRecord(long courseId);
    }
    interface CourseView extends LoadingView<CoursePresenter> {
        void setRefreshing(boolean refreshing);
        void showCourseRecords(CourseRecordsDataBean recordsDataBean);
        void showDeleteError();
        void removeCourseRecord(long courseId);
    }
}
