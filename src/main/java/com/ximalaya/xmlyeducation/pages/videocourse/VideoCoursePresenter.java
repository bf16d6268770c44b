/*
 * Backs the video course screen: it builds the lesson list, resolves each lesson's playable source
 * and mirrors download progress for the course's lessons. Lessons come from local download records
 * when dataSource is 1002, otherwise from the server API, and fetched details are merged into the
 * shared lessons list so that existing LessonItem objects keep their identity. Download records
 * live in two sparse arrays, one keyed by generated task id and one mapping lesson id to that task
 * id, which getLessonRecord joins. A listener on the task group rewrites record status and
 * progress, then runs the callback given to bindCallback, so that callback must be bound before
 * events are shown.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.support.annotation.Nullable;
import android.util.LongSparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.xmplaysdk.video.model.ResolutionItem;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayRequest;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonDataBean;
import com.ximalaya.xmlyeducation.bean.record.LessonRecordEntity;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.common.callback.Callback;
import com.ximalaya.xmlyeducation.pages.login.ApiRequester;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.download.DownloadStatusListener;
import com.ximalaya.xmlyeducation.service.record.PlayRecordBinderMaster;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.track.TrackConverter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class VideoCoursePresenter extends ApiRequester implements VideoCourseContract.VideoCoursePresenter {
    /**
     * Overwritten by the constructor; 1002 switches loadLessons and the offline branch of
     * saveProgress to local download data.
     */
    private int dataSource = 1001;
    /**
     * Shared between loadLessons and saveProgress; saveProgress updates matching entries in place
     * and appends unknown lessons.
     */
    private ArrayList<LessonItem> lessons = new ArrayList<>();
    /**
     * Looked up once from the application service registry when the presenter is constructed.
     */
    private DownloadQueue downloadService = (DownloadQueue) MainApplication.getInstance().getService(ServiceKeys.downloadKey);

    /**
     * Keyed by DownloadRecord.getGenerateId(), which download events use to find a record through
     * BaseDownloadTask.getId().
     */
    private LongSparseArray<DownloadRecord> tasksById = new LongSparseArray<>();

    /**
     * Maps a lesson id (getRealContentId) to its generated task id, the first step of the lookup
     * in getLessonRecord.
     */
    private LongSparseArray<Integer> taskIdByLesson = new LongSparseArray<>();

    /**
     * Run after every status change from the download listener; while null, records are still
     * updated but nothing is notified.
     */
    private Callback listener;
    private DownloadRecordManager.TaskGroup taskGroup;
    private long courseId = -1;

    private CourseBean course;

    public VideoCoursePresenter(int dataSource, long courseId) {
        this.dataSource = dataSource;
        this.courseId = courseId;
        // Seeds both maps with this course's records; a null result leaves them empty, and an
        // empty array is then used to create the group.
        List<DownloadRecord> tasks =
                downloadService.queryRecordsByStatus(courseId, 1024);
        if (tasks != null && tasks.size() > 0) {
            for (DownloadRecord task : tasks) {
                tasksById.append(task.getGenerateId(), task);
                taskIdByLesson.append(task.getRealContentId(), task.getGenerateId());
            }
        }
        taskGroup = downloadService.createGroup(tasks == null ? new DownloadRecord[0] : tasks.toArray(new DownloadRecord[0]));
        taskGroup.setListener(new DownloadStatusListener() {
            // Shared by every task in the group, so a throttled notification for one download also
            // holds back progress notifications for the others for one second.
            private long lastNotifyTime = -1;

            @Override
            protected void onProgress(final BaseDownloadTask task, int soFar, int total) {
                // Multiplies by 100L so the product is a long and cannot overflow int, e.g.
                // 50,000,000 of 200,000,000 bytes gives 25; a zero total yields 0 instead of
                // dividing by zero.
                int progress = total == 0 ? 0 : (int) (soFar * 100L / total);
                DownloadRecord t = tasksById.get(task.getId());
                if (t != null) {
                    int lastProgress = t.getDownloadProgress();
                    long currentTime = System.currentTimeMillis();
                    // Notify at most once per second while the progress changes, but always on a status change
                    if ((lastProgress != progress && (currentTime - lastNotifyTime) > 1000) || t.getStatus() != 1) {
                        lastNotifyTime = currentTime;
                        // Setting status to 1 here also covers a record whose start event was not
                        // seen.
                        t.setStatus(1);
                        t.setDownloadProgress(progress);
                        if (listener != null) {
                            listener.run();
                        }
                    }
                }
            }

            @Override
            protected void onCompleted(final BaseDownloadTask task) {
                DownloadRecord t = tasksById.get(task.getId());
                if (t != null) {
                    t.setStatus(4);
                    if (listener != null) {
                        listener.run();
                    }
                }
            }

            @Override
            protected void paused(final BaseDownloadTask task, int soFar, int total) {
                // Same long arithmetic as onProgress; the paused progress and status are stored
                // and notified without throttling.
                int progress = total == 0 ? 0 : (int) (soFar * 100L / total);
                DownloadRecord t = tasksById.get(task.getId());
                if (t != null) {
                    t.setDownloadProgress(progress);
                    t.setStatus(2);
                    if (listener != null) {
                        listener.run();
                    }
                }
            }

            @Override
            protected void onError(final BaseDownloadTask task, Throwable e) {
                DownloadRecord t = tasksById.get(task.getId());
                if (t == null) {
                    return;
                }
                // An HTTP 403 leaves the record's status untouched
                if (e instanceof FileDownloadHttpException) {
                    if (((FileDownloadHttpException) e).getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        return;
                    }
                }
                // Out-of-space failures get their own status (5) so they can be told apart from
                // other errors, which set 3.
                if (e instanceof FileDownloadOutOfSpaceException) {
                    t.setStatus(5);
                } else {
                    t.setStatus(3);
                }
                if (listener != null) {
                    listener.run();
                }
            }

            @Override
            protected void onStarted(final BaseDownloadTask task) {
                DownloadRecord t = tasksById.get(task.getId());
                if (t != null) {
                    t.setStatus(1);
                    if (listener != null) {
                        listener.run();
                    }
                }
            }

            @Override
            protected void onPending(final BaseDownloadTask task, int soFar, int total) {
                DownloadRecord t = tasksById.get(task.getId());
                if (t != null) {
                    // Queued tasks are reset to status 0 and the view is told immediately.
                    t.setStatus(0);
                    if (listener != null) {
                        listener.run();
                    }
                }
            }
        });

    }

    @Override
    public void loadLessons(LessonItem currentItem, ResultCallback<List<LessonItem>> callback) {
        // Reuses the cached list only when it holds more than one lesson, so a list with zero or
        // one entry is always rebuilt.
        if (lessons.size() > 1) {
            callback.onSuccess(lessons);
            return;
        }
        if (dataSource == 1002) {
            // Offline path: lessons are rebuilt from this course's download records via
            // TrackConverter instead of the network.
            List<DownloadRecord> records = downloadService.queryRecordsByFlags(currentItem.lesson.courseId, 4);
            ListLessonDataBean data = TrackConverter.downloadsToListLessonData(records);
            if (data.dataList != null) {
                lessons.clear();
                for (LessonBean lessonBean : data.dataList) {
                    // The caller's currentItem is inserted instead of a fresh copy, keeping the
                    // object the screen already holds inside the list; its progress1 is refreshed
                    // from the record.
                    if (lessonBean.lessonId == currentItem.lesson.lessonId) {
                        currentItem.lesson.progress1 = lessonBean.progress;
                        lessons.add(currentItem);
                    } else {
                        lessonBean.progress1 = lessonBean.progress;
                        lessons.add(new LessonItem(lessonBean));
                    }
                }
                callback.onSuccess(lessons);
            } else {
                // A null dataList is reported as code -1 with an empty message.
                callback.onError(-1, "");
            }
        } else {
            ApiClient apiClient = ApiClient.Companion.getInstance();
            // With no ApiClient instance neither callback method is called.
            if (apiClient != null) {
                // subscribeOn moves the request to the IO scheduler and observeOn delivers both
                // consumers on the Android main thread, where the lessons list is changed.
                apiClient.getServerApi().listLessons(currentItem.lesson.courseId, 0, 800, 2, 1)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleLessons((ListLessonBean) o);
                            }

                            public void handleLessons(ListLessonBean response) throws Exception {
                                // Only ret 0 replaces the list; any other ret is forwarded with
                                // the server's message, and the cached list is left untouched.
                                if (response.ret == 0) {
                                    lessons.clear();
                                    for (LessonBean lessonBean : response.data.dataList) {
                                        if (lessonBean.lessonId == currentItem.lesson.lessonId) {
                                            currentItem.lesson.progress1 = lessonBean.progress;
                                            lessons.add(currentItem);
                                        } else {
                                            lessonBean.progress1 = lessonBean.progress;
                                            lessons.add(new LessonItem(lessonBean));
                                        }
                                    }
                                    callback.onSuccess(lessons);
                                } else {
                                    callback.onError(response.ret, response.msg);
                                }
                            }
                        }, new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleError((Throwable) o);
                            }

                            public void handleError(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // Network or parsing failures all map to code -1 with the
                                // throwable's localized message.
                                callback.onError(-1, throwable.getLocalizedMessage());
                            }
                        });
            }
        }
    }


    @Override
    public void saveProgress(final long lessonId, @Nullable final double progress, final com.ximalaya.xmlyeducation.pages.common.Callback<LessonItem> callback) {
        // Downloaded course without network: build the lesson from local data
        if (dataSource == 1002 && !NetworkType.isConnectTONetWork(MainApplication.getInstance())) {
            LessonDetailDataBean data = TrackConverter.lessonDetailFromDownload(lessonId, IContentBean.MEDIA_HIGH_VIDEO);
            if (data == null || data.course == null) {
                callback.onError(-1, "");
                return;
            }
            course = data.course;
            LessonItem itemEntity = new LessonItem(data);
            DownloadRecord record = getLessonRecord(itemEntity.lesson.lessonId);
            // A record whose status is not the value set by onCompleted (4) is dropped, so a
            // partial download never becomes the playback path.
            if (record != null
                    && record.getStatus() != 4) {
                record = null;
            }
            itemEntity.lessonRecord = record;
            itemEntity.videoSource = new VideoSource(
                    String.valueOf(itemEntity.lesson.lessonId),
                    data.title,
                    record != null ?
                            record.getFilePath() : "bily://video?lessonId=" + itemEntity.lesson.lessonId
            );
            // When the lesson is already listed, its fields are copied into that instance and it
            // is returned, so references held elsewhere see the new data.
            for (LessonItem lesson : lessons) {
                if (lesson.lesson.lessonId == itemEntity.lesson.lessonId) {
                    lesson.lesson = itemEntity.lesson;
                    lesson.videoSource = itemEntity.videoSource;
                    lesson.lessonRecord = itemEntity.lessonRecord;
                    callback.onResult(false, lesson);
                    return;
                }
            }
            // The offline branch always reports false as the first result argument.
            lessons.add(itemEntity);
            callback.onResult(false, itemEntity);
            return;
        }

        ApiClient.Companion.getInstance().getServerApi().getLessonDetail(lessonId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                handleWrapper((TypeWrapper<LessonDetailBean>) o);
            }

            public void handleWrapper(TypeWrapper<LessonDetailBean> response) throws Exception {
                LessonDetailBean bean = response.getTypedValue();
                if (bean != null && bean.ret == 0) {
                    LessonDetailDataBean data = bean.data;
                    // A response missing data is always an error, but a missing course is accepted
                    // when the response came from the cache.
                    if (data == null || (data.course == null && !response.isCache())) {
                        callback.onError(-1, "");
                        return;
                    }
                    course = data.course;
                    LessonItem itemEntity = new LessonItem(data);
                    // Unlike the offline branch, the record is kept on the item whatever its
                    // status, and only the playback path checks whether the download finished.
                    DownloadRecord record = getLessonRecord(itemEntity.lesson.lessonId);
                    itemEntity.lessonRecord = record;
                    VideoSource source = new VideoSource(
                            String.valueOf(itemEntity.lesson.lessonId),
                            data.title,
                            record != null && record.getStatus() == 4 ? record.getFilePath() : "bily://video?lessonId=" + itemEntity.lesson.lessonId
                    );
                    if (data.getDefinitions() != null) {
                        // Resolution choices are offered only when streaming; a completed local
                        // file gets no segments.
                        if (record == null || record.getStatus() != 4) {
                            List<ResolutionItem> segments = new ArrayList<>();
                            for (LessonBean.Definition definition : data.getDefinitions()) {
                                ResolutionItem segment = new ResolutionItem();
                                segment.name = definition.getName();
                                segment.size = definition.getSize();
                                segments.add(segment);
                            }
                            source.segments = segments;
                        }
                    }
                    itemEntity.videoSource = source;
                    for (LessonItem lesson : lessons) {
                        if (lesson.lesson.lessonId == itemEntity.lesson.lessonId) {
                            lesson.lesson = itemEntity.lesson;
                            lesson.videoSource = itemEntity.videoSource;
                            lesson.lessonRecord = itemEntity.lessonRecord;
                            // isCache is passed through so the view can tell whether it got cached
                            // data; a network response usually follows, and this method merges it
                            // into the same item.
                            callback.onResult(response.isCache(), lesson);
                            return;
                        }
                    }

                    // Only newly appended items take the caller's progress value; lessons already
                    // in the list keep their progress1.
                    itemEntity.lesson.progress1 = progress;
                    lessons.add(itemEntity);
                    callback.onResult(response.isCache(), itemEntity);
                } else {
                    // A failed cached response is ignored quietly. For a network response, a null
                    // bean throws inside the consumer, which RxJava sends to the error consumer,
                    // ending as code -1.
                    if (!response.isCache()) {
                        if (bean == null) {
                            throw ServiceException.fromCode(-1);
                        }
                        callback.onError(bean.ret, bean.msg);
                    }
                }
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // Code -3 tells the caller the request failed after cached data was already
                // delivered; every other failure becomes -1.
                if (throwable instanceof CachedExceptionWrapper) {
                    CachedExceptionWrapper cachedException = (CachedExceptionWrapper) throwable;
                    if (cachedException.isCacheSuccess()) {
                        callback.onError(-3, "");
                        return;
                    }
                }
                callback.onError(-1, "");
            }
        });
    }

    @Override
    public PlayRequest getPlayerSource(LessonItem currentItem) {
        PlayRequest request = null;
        // Returns null until saveProgress has set a videoSource on this item.
        if (currentItem.videoSource != null) {
            request = new PlayRequest(String.valueOf(currentItem.lesson.lessonId), currentItem.videoSource)
                    .setTitle(currentItem.lesson.title);
            // The request starts playback automatically once the player accepts it.
            request.enableAutoPlay();
            PlayRecordBinderMaster binderMaster = (PlayRecordBinderMaster) MainApplication.getInstance().getService("playrecord");
            if (binderMaster != null) {
                LessonRecordEntity record = binderMaster.getLesson(currentItem.lesson.lessonId);
                if (record != null) {
                    // The stored lastLoc is multiplied by 1000 before it is passed to setDuration;
                    // without a play-record service or a saved record nothing is set.
                    request.source.setDuration(record.lastLoc * 1000);
                }
            }
        }
        return request;
    }

    @Override
    public CourseBean getCourse() {
        return course;
    }

    @Override
    public void setCurrentRecord(DownloadRecord record) {
        if (record != null) {
            // Registers the record with the group so its events reach the shared listener, then
            // indexes it in both maps so events and getLessonRecord can find it.
            taskGroup.addRecords(downloadService, record);
            tasksById.append(record.getGenerateId(), record);
            taskIdByLesson.append(record.getRealContentId(), record.getGenerateId());
        }
    }

    @Override
    public void bindCallback(Callback callback) {
        this.listener = callback;
    }

    @Override
    public void setPresenter(VideoCourseContract.LessonItemCallback callback) {

    }

    @Override
    public DownloadRecord getLessonRecord(long lessonId) {
        // Missing lessons default to -1, which is treated as no download task for that lesson.
        int canDownloadTaskId = taskIdByLesson.get(lessonId, -1);
        if (canDownloadTaskId == -1) {
            return null;
        }
        DownloadRecord task = tasksById.get(canDownloadTaskId);
        // If the lesson is mapped but its record is not in the cache, the download service is
        // queried directly; the result is returned without being cached.
        if (task == null) {
            task = downloadService.findRecordByStatus(lessonId, 1024);
        }
        return task;
    }
}
