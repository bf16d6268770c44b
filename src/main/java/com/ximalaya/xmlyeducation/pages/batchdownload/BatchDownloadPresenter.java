/*
 * Loads what a batch-download page needs and turns chosen lessons into download tasks. destroy()
 * shows loading and starts two requests: the lesson list through ApiClient and the course detail
 * through the http service. Each request reports once to onLoadResult, which after the second
 * report clears the status, shows the empty status or shows an error whose retry calls destroy()
 * again. The course detail is kept in course, which saveLessons reads for the lecturer and the
 * course record, so downloads need a successful load first.
 */
package com.ximalaya.xmlyeducation.pages.batchdownload;

import android.app.Activity;
import android.view.View;

import com.ximalaya.ting.android.request.KeyProvider;
import com.ximalaya.ting.android.request.RequestListener;
import com.ximalaya.ting.android.request.Result;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;
import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.xmlyeducation.api.RequestFactory;
import com.ximalaya.xmlyeducation.api.UploadRequest;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.service.download.DataFlowGuard;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.utils.FileTransferListenerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BatchDownloadPresenter implements BatchDownloadContract.Presenter {
    private BatchDownloadContract.View view;
    private long courseId;
    private long pageType;
    /**
     * Counts load reports in the current round; onLoadResult sets it back to zero at two, so a
     * retry starts a fresh round.
     */
    private AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Sticky within a round: any failure report sets it, and it is cleared only when the round
     * ends.
     */
    private boolean hasFailure = false;
    /**
     * Set when the lesson list reports totalCount zero, so the round ends on the empty status
     * instead of clearing it.
     */
    private boolean emptyLessons = false;
    /**
     * Filled only by a course-detail response that has data; null until then.
     */
    private CourseBean course;
    private DownloadQueue downloadService;
    /**
     * Group created by the last saveLessons call; each call replaces it.
     */
    private DownloadRecordManager.TaskGroup downloadTask = null;

    public BatchDownloadPresenter(BatchDownloadContract.View view, long courseId, long pageType) {
        this.view = view;
        this.courseId = courseId;
        this.pageType = pageType;
        // The cast assumes the service registered as "download" is a DownloadQueue.
        this.downloadService = (DownloadQueue) MainApplication.getInstance().getService("download");
        view.attach(this);
    }

    @Override
    public void destroy() {
        view.showLoading();
        ApiClient client = ApiClient.Companion.getInstance();
        if (client != null) {
            // pageType 20001 asks for lesson type 1 and any other page type for 2; the same check
            // picks MEDIA_AUDIO in saveLessons and the audio query in getDownloadedLessons.
            int lessonType = pageType == 20001L ? 1 : 2;
            // Network work runs on an io thread and both callbacks run on the main thread, where
            // the view is touched.
            client.getServerApi().listLessons(courseId, 0, 800, lessonType, 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<ListLessonBean>() {
                        @Override
                        public void accept(ListLessonBean listLessonBean) throws Exception {
                            ListLessonBean response = listLessonBean;
                            // An empty list shows status 18 and still reports to onLoadResult, which
                            // keeps status 18 when the round has no failure.
                            if (response.data.totalCount == 0) {
                                emptyLessons = true;
                                view.showStatus(18, -1, null, null);
                                onLoadResult(false);
                                return;
                            }
                            view.showLessonList(response.data);
                            onLoadResult(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A list error counts as one failure report, so the round still
                            // reaches two reports.
                            onLoadResult(true);
                        }
                    });
        } else {
            onLoadResult(true);
        }
        // This request runs even when ApiClient is null. In that case the lesson result reports
        // as a failure.
        fetchCourseDetail(courseId, new FileTransferListenerAdapter() {
            @Override
            public void onFailure(HttpRequest r, HttpResponse result) {
                handleFailure(r, result);
            }

            @Override
            public void onSuccess(HttpRequest r, HttpResponse result) {
                handleSuccess(r, result);
            }

            public void handleSuccess(HttpRequest r, HttpResponse result) {
                // A missing body or missing data goes through the failure path, so this request
                // still gives exactly one report.
                CourseDetailBean detail = (CourseDetailBean) result.getBody();
                if (detail == null || detail.data == null) {
                    handleFailure(r, result);
                    return;
                }
                course = detail.data;
                onLoadResult(false);
            }

            public void handleFailure(HttpRequest r, HttpResponse result) {
                onLoadResult(true);
            }
        });
    }

    /**
     * Sends a courseDetail request whose only parameter is the course id; the listener gets the
     * success or failure callback.
     */
    private void fetchCourseDetail(long id, RequestListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", id);
        HttpClient httpClient = (HttpClient) MainApplication.getInstance().getService("http");
        httpClient.execute(UploadRequest.createRequest(RequestFactory.getRequest("courseDetail", params)), listener);
    }

    @Override
    public void requestDownload(List<LessonBean> lessons) {
        // A null or empty selection, or no current activity, does nothing.
        if (lessons != null && lessons.size() != 0) {
            Activity activity= MainApplication.getInstance().getCurrentActivity();
            if (activity!=null){
                // When data use is allowed the lessons are saved at once; otherwise a dialog is
                // shown and the save runs only from its click listener.
                if (DataFlowGuard.isDataFlowAllowed()){
                    saveLessons(lessons);
                }else {
                    DataFlowGuard.showDataDialog(activity, 10002, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveLessons(lessons);
                        }
                    }, null);
                }
            }
        }
    }



    /**
     * Builds one DownloadRecord per lesson, registers them as one group, stores a course record
     * built from course, then starts the group and tells the view. It reads course without a
     * check, so it needs a finished course-detail load.
     */
    private void saveLessons(List<LessonBean> lessons){
        List<DownloadRecord> downloadRecords =new ArrayList<>();
        for (LessonBean lesson : lessons) {
            DownloadRecord record = new DownloadRecord();
            record.setRealContentId(lesson.lessonId);
            record.setGroupContentId(lesson.courseId);
            record.setContentType(IContentBean.CONTENT_TYPE_LESSON);
            record.setDuration(lesson.duration);
            record.setCover(lesson.bigCover);
            record.setMediaType(pageType == 20001L ? IContentBean.MEDIA_AUDIO : IContentBean.MEDIA_NOMAL_VIDEO);
            record.setTitle(lesson.title);
            record.setLecturer(course.lecturer);
            record.setDownloadUrl(lesson.getDownloadUrl());
            record.setResourceType(lesson.type());
            record.setDetail(lesson);
            // For page type 20002 the total size is not copied from the lesson.
            if (pageType != 20002L) {
                record.setTotalSize(lesson.downloadSize);
            }
            downloadRecords.add(record);
        }
        downloadTask = downloadService.createGroup(downloadRecords.toArray(new DownloadRecord[0]));
        CourseDownloadRecord cDownloadCourse =
                new CourseDownloadRecord(course.courseId,
                        course.title,
                        course.simpleIntro,
                        course.cover,
                        course.latestUpdateTime,
                        course.updateCount,
                        course.totalCount);
        cDownloadCourse.json = course.json();
        cDownloadCourse.detail = course;
        downloadService.addCourseDownload(cDownloadCourse);
        // Everything just added starts (TaskGroup.pauseAll starts each task), and the view reports
        // the lessons as queued.
        downloadTask.pauseAll();
        view.showDownloadQueued();
    }

    @Override
    public List<DownloadRecord> getDownloadedLessons(long courseId) {
        // Page type 20001 reads lesson records of audio media type; every other page type reads by
        // status.
        if (pageType == 20001L) {
            return downloadService.queryRecords(courseId, IContentBean.CONTENT_TYPE_LESSON, IContentBean.MEDIA_AUDIO, 1024);
        } else {
            return downloadService.queryRecordsByStatus(courseId, 1024);
        }
    }

    // Both the lesson list and the course detail must have finished before the status is updated.
    private void onLoadResult(boolean success) {
        // The argument is true when a request failed, and OR keeps an earlier failure in the
        // round. Example: list succeeds (false), so count is 1 and there is no failure; detail
        // fails (true), so hasFailure is true and count is 2, which shows status 10 with a retry
        // that reruns destroy(), and then both flags reset.
        hasFailure = success | hasFailure;
        int count = pendingCount.incrementAndGet();
        if (count == 2) {
            // Reset before the status is shown, so a retry started from the error view counts from
            // zero.
            pendingCount.set(0);
            if (!hasFailure) {
                if (emptyLessons) {
                    view.showStatus(18, -1, null, null);
                } else {
                    view.clearStatus();
                }
            } else {
                view.showStatus(10,
                        -1, null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                destroy();
                            }
                        });
            }
            hasFailure = false;
            emptyLessons = false;
        }
    }
}
