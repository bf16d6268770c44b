/*
 * Pairs a presenter that queues chosen lessons for download and reads stored download records for
 * a course with a view that shows a lesson list, confirms queued downloads and takes its status
 * display from StatusView.
 */
package com.ximalaya.xmlyeducation.pages.batchdownload;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonDataBean;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import java.util.List;

public interface BatchDownloadContract {
    interface Presenter extends PresenterLifecycle {
        void requestDownload(List<LessonBean> lessonBeans);

        List<DownloadRecord> getDownloadedLessons(long courseId);
    }

    interface View extends StatusView<BatchDownloadContract.Presenter> {
        void showLessonList(ListLessonDataBean bean);

        void showDownloadQueued();
    }
}
