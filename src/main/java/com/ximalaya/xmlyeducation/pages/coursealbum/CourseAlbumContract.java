/*
 * Declares the MVP contracts for the course album screen. A model holds a course and fetches its
 * detail as an RxJava Observable, and a course presenter and view handle the header, subscription
 * and VIP state. Paired presenter and view interfaces cover the lesson list and live-session tabs.
 * Views receive their presenter through attach from their base view types. List views split a
 * first load (show...) from paged loads (append...).
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import android.content.Intent;

import com.ximalaya.xmlyeducation.LoadingView;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import io.reactivex.Observable;

import java.util.List;

//课程界面相关的类定义
public interface CourseAlbumContract {

    //获取课程信息
    interface CourseModel extends ModelObserver<CoursePresenter> {
        CourseBean getCourse();

        void setCourse(CourseBean courseBean);

        /**
         * In CourseDataModel this returns null when no ApiClient instance exists, so callers must
         * check for null before subscribing.
         */
        Observable<ResponseWrapper<CourseDetailBean>> requestCourseDetail();//返回服务端对象
    }

    interface LessonPresenter extends PresenterLifecycle {
        void refreshLessons();

        void loadPage(int pageIndex, int count);

        List<DownloadRecord> getLocalLessons(long courseId);

        void playLesson(LessonBean lesson);
    }

    interface LessonListView extends LoadingView<LessonPresenter> {
        void showCourse(CourseBean course);

        void showLesson(LessonBean lesson);

        void openIntent(Intent intent);

        void showLessonList(ListLessonFeedDataBean listLessonBean);

        void appendLessonList(ListLessonFeedDataBean listLessonBean);

        int initEmptyView();

        long getCourseId();

        CourseBean getCourse();

        int getLessonCount();
    }

    interface LiveCategoryPresenter extends PresenterLifecycle {
        void loadLiveList();

        /**
         * LiveCategoryFragment passes the number of items already loaded as the first argument and
         * 10 as the count.
         */
        void loadPage(int pageIndex, int count);

    }

    interface LiveCategoryView extends LoadingView<LiveCategoryPresenter> {
        void showLiveList(LiveListBean liveListBean);

        void appendLiveList(LiveListBean liveListBean);

        /**
         * The live tab returns 1 for ascending order and 0 for descending order.
         */
        public int getOrderType();

        long getCourseId();
    }

    interface CourseView extends StatusView<CoursePresenter> {
        void showCourse(CourseBean course);

        void showVip(boolean isVip);

        void showSubscribed();

        void showUnsubscribed();

        void showCachedData();
    }

    interface CoursePresenter extends PresenterLifecycle {
        /**
         * Drives the status layer (loading, error, removed, cached) while loading the course.
         */
        void refresh();

        /**
         * Updates the course without showing or clearing any status.
         */
        void loadCourseDetailSilently();

        /**
         * Both subscription calls read the courseId of the model's stored course, so a course
         * detail must have loaded first.
         */
        void subscribeCourse();

        void unsubscribeCourse();
    }
}
