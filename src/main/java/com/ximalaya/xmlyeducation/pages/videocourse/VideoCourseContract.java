/*
 * Declares three roles for the video-course page: a view that plays and lists lessons, and a
 * presenter that loads lessons, download records and progress. The third is a lesson callback type
 * that both are parameterised with. The callback extends VideoEventListener and
 * PresenterLifecycle. That way the player's numeric events and the lifecycle calls reach the same
 * object that handles next-lesson, selection and purchase requests.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import com.ximalaya.ting.android.xmplaysdk.video.player.PlayRequest;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;
import com.ximalaya.xmlyeducation.LoadingView;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.pages.common.Callback;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import java.util.List;

public interface VideoCourseContract {

    /**
     * This LoadingView is the app-level com.ximalaya.xmlyeducation.LoadingView, not the spinner
     * view in this package.
     */
    interface VideoCourseView extends LoadingView<LessonItemCallback> {

        void setPlayerSource(PlayRequest source);

        /**
         * Stops the current playback before another lesson loads.
         */
        void showLoading11();

        void setPlayStateListener(PlayStateListener listener);

        void showWarning(int what, final String msg);
        void showErrorDialog(final int type, final String text);

        void onPlayComplete();

        PlayerInterface getPlayer();

        void refreshView();

        void setPlayProgress(int progress);

        void showCourse(CourseBean course);

        void showLessonList(List<LessonItem> lessons, final int lessonId);

        void setLessonRecord(DownloadRecord record);

        void showLesson(LessonBean lessonBean);

    }

    interface VideoCoursePresenter extends ModelObserver<LessonItemCallback> {

        PlayRequest getPlayerSource(LessonItem lessonItem);

        /**
         * Takes the Callback from pages.common.callback, a different type from the Callback used
         * by saveProgress.
         */
        void bindCallback(com.ximalaya.xmlyeducation.pages.common.callback.Callback callback);

        void setCurrentRecord(DownloadRecord record);

        void loadLessons(LessonItem current, ResultCallback<List<LessonItem>> callback);

        DownloadRecord getLessonRecord(long lesson);


        /**
         * Progress is a double here, unlike the int used by setPlayProgress on the view.
         */
        void saveProgress(long lessonId, double progress, Callback<LessonItem> callback);

        CourseBean getCourse();
    }

    interface LessonItemCallback extends PresenterLifecycle, VideoEventListener {
        void playNext();
        void onOrientationChanged(int orientation);
        void selectLesson(LessonItem item);
        void purchaseLesson(LessonItem item);
        int getLessonPosition(long lessonId);
    }
}
