/*
 * Drives the video lesson page. It asks the model for a lesson's progress and play request,
 * resolves protected URLs and hands the source to the view; its PlayerListener turns player
 * callbacks into learning-time records, periodic segment reports and saved positions. Storage and
 * record-service work is wrapped in PlayTaskRunnable and queued on a single-thread executor, so
 * those jobs run in submission order. Positions and per-lesson completion flags share one
 * SharedPreferences file. The lesson and lessonRecord fields are read and replaced by both the
 * presenter and the listener.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayRequest;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;
import com.ximalaya.ting.android.xmplaysdk.video.model.ResolutionItem;
import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.record.LessonRecordEntity;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.common.callback.Callback;
import com.ximalaya.xmlyeducation.pages.coursealbum.PayCallbackRegistry;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.download.VideoDataFlowGuard;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.record.LearningTimeRecordManager;
import com.ximalaya.xmlyeducation.service.record.MainAudioService;
import com.ximalaya.xmlyeducation.service.record.PlayRecordBinderMaster;
import com.ximalaya.xmlyeducation.service.record.bean.records.LessonMovieRecord;
import com.ximalaya.xmlyeducation.service.record.bean.records.MovieMediaRecord;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.utils.IoTaskRunner;
import com.ximalaya.xmlyeducation.utils.ProtectUrlHelper;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class VideoCoursePlayPresenter extends BasePresenter<VideoCourseContract.VideoCourseView, VideoCourseContract.VideoCoursePresenter> implements VideoCourseContract.LessonItemCallback {
    private static final String TAG = "VideoCoursePlayPresenter";
    private SharedPreferences prefs;
    private LessonBean lesson;
    private long lessonId;
    private Handler mainHandler;
    private PlayerListener playerListener;

    /**
     * A single worker thread, so queued PlayTaskRunnable jobs run one at a time in submission
     * order; after shutdown, later submissions are rejected.
     */
    private ExecutorService executor;
    /**
     * Filled by action 3 jobs on the worker thread and read by startPlayer on the main thread,
     * hence the synchronized list.
     */
    private List<Long> playedLessonIds;

    /**
     * Static, so every presenter instance adds its learning records to the same manager and
     * commits through it.
     */
    private static LearningTimeRecordManager recordManager = new LearningTimeRecordManager(null);
    /**
     * Learning-time record of the source now playing; null until onSourceChanged builds one and
     * again after a stop, so the next source change creates a fresh record.
     */
    private MovieMediaRecord lessonRecord;

    /**
     *  播放记录 Binder
     */
    @Nullable
    private volatile PlayRecordBinderMaster playRecordBinder;
    @NonNull
    private PlayRecordBinderMaster getPlayRecordBinder() {
        // Double-checked lazy lookup: the volatile field makes the unlocked first check see a
        // completed assignment, and the lock keeps racing threads from fetching twice; the lookup
        // repeats only while it returns null.
        if (playRecordBinder == null) {
            synchronized (PlayRecordBinderMaster.class) {
                if (playRecordBinder == null) {
                    playRecordBinder = (PlayRecordBinderMaster) MainApplication.getInstance().getService(ServiceKeys.playRecordKey);
                }
            }
        }
        return playRecordBinder;
    }

    @Nullable
    private volatile DownloadQueue downloadService;
    @NonNull
    private DownloadQueue getDownloadService() {
        // Same double-checked lookup as getPlayRecordBinder, using its own class object as the
        // lock.
        if (downloadService == null) {
            synchronized (DownloadQueue.class) {
                if (downloadService == null) {
                    downloadService = (DownloadQueue) MainApplication.getInstance().getService(ServiceKeys.downloadKey);
                }
            }
        }
        return downloadService;
    }

    public VideoCoursePlayPresenter(VideoCourseContract.VideoCourseView view, VideoCourseContract.VideoCoursePresenter model, long lessonId) {
        super(view, model);

        this.lessonId = lessonId;
        // One file holds saved playback positions keyed by the bare lesson id and completion flags
        // keyed by "qq" plus the id.
        prefs = MainApplication.getInstance().getSharedPreferences("sp_video_record", Context.MODE_PRIVATE);
        playerListener = new PlayerListener();
        // The listener is registered before any source is set, so the first onSourceChanged
        // reaches it.
        view.setPlayStateListener(playerListener);
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        playedLessonIds = Collections.synchronizedList(new ArrayList<Long>());

        // Each time the model runs this callback, the download record for the current lessonId is
        // fetched and the view update is posted to the main thread; a missing record leaves the
        // view unchanged.
        model.bindCallback(new Callback() {
            @Override
            public void run() {
                final DownloadRecord record = getModel().getLessonRecord(VideoCoursePlayPresenter.this.lessonId);
                if(record != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            VideoCourseContract.VideoCourseView view = getView();
                            if(view != null) {
                                view.setLessonRecord(record);
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    public void destroy() {
        // saveProgress runs with progress 0.0; on success the lesson list is loaded around the
        // returned item and the course is shown, and on failure an error dialog appears.
        getView().showLoading();
        getModel().saveProgress(lessonId, 0.0, new com.ximalaya.xmlyeducation.pages.common.Callback<LessonItem>() {
            @Override
            public void onResult(boolean handled, final LessonItem result) {


                loadPlaylist(result);
                VideoCourseContract.VideoCourseView view = getView();
                if(view != null) {
                    view.showCourse(getModel().getCourse());

                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                VideoCourseContract.VideoCourseView view = getView();
                if(view != null) {
                    view.showErrorDialog(errorCode, msg);
                }
            }
        });
    }

    @Override
    public void selectLesson(final LessonItem item) {
        // Lesson and lessonId are switched first so listener callbacks and tasks that arrive
        // afterwards report against the newly selected lesson.
        this.lesson = item.lesson;
        this.lessonId = item.lesson.lessonId;
        final VideoCourseContract.VideoCourseView view = getView();
        view.showLoading11();
        view.onPlayComplete();
        view.showProgressDialog();

        System.out.println("VideoCoursePresenter1     progress "+  item.lesson.progress + "   progress1 "+  item.lesson.progress1);
        getModel().saveProgress(item.lesson.lessonId, item.lesson.progress1, new com.ximalaya.xmlyeducation.pages.common.Callback<LessonItem>() {
            @Override
            public void onResult(boolean handled, final LessonItem result) {
                final VideoCourseContract.VideoCourseView view = getView();
                if(view != null) {
                    view.showLesson(result.lesson);
                    // Scans the course's records with status 4 and keeps the last one whose
                    // content id equals the lesson id; current stays null when none matches.
                    List<DownloadRecord> list = getDownloadService().queryRecordsByStatus(result.lesson.courseId, 4);
                    DownloadRecord current = null;
                    for(DownloadRecord t : list) {
                        if(t.getRealContentId() == item.lesson.lessonId) {
                            current = t;
                        }
                    }
                    result.lessonRecord = current;
                    view.setLessonRecord(result.lessonRecord);
                    final PlayRequest request = getModel().getPlayerSource(result);

                    // A handled result only shows the lesson and its download record; no player
                    // source is set.
                    if(handled) {

                        return;
                    }

                    // protected media urls have to be resolved before playback
                    if(result.videoSource.url.startsWith("bily://")) {
                        Map<String, String> params = new HashMap<>();
                        params.put("isBackend", String.valueOf(false));
                        params.put("device", "android");

                        // The protected URL is resolved before playback; on failure the VIP
                        // permission handler and a warning run, and the view gets a request with
                        // an empty URL built for lessonId.
                        ProtectUrlHelper.requestProtectUrl(1, result.lesson.lessonId, params, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String url) {
                                startPlayer(view, result, request, url);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                view.dismissProgressDialog();
                                MainAudioService.handleVipPermissionError(code, msg);
                                view.showWarning(code, msg);
                                view.setPlayerSource(buildPlayRequest(lessonId));
                            }
                        });
                    } else {
                        startPlayer(view, result, request, result.videoSource.url);
                    }

                    System.out.println("VideoCoursePlayPresenter     progress "+  result.lesson.progress + "   progress1 "+  result.lesson.progress1);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                VideoCourseContract.VideoCourseView view = getView();
                if(view != null) {
                    view.dismissProgressDialog();
                    view.showWarning(errorCode, msg);
                    // Even on failure the view receives a source, one with an empty URL built from
                    // the lessonId field.
                    view.setPlayerSource(buildPlayRequest(lessonId));
                }
            }
        });


    }

    /**
     * Clears the previous record so the next onSourceChanged builds one for this lesson. A null
     * req falls back to buildPlayRequest, and then mediaUrl is not applied.
     */
    private void startPlayer(final VideoCourseContract.VideoCourseView view, final LessonItem item, PlayRequest req, String mediaUrl) {
        lessonRecord = null;
        final PlayRequest request = (req != null) ? req : buildPlayRequest(lesson.lessonId);
        if (req != null) {
            request.source.url = mediaUrl;
        }

        // After one second the source is set and the saved position minus one second is restored.
        // For example, a saved 65000 ms gives 64000, which is sought to if the lesson is in
        // playedLessonIds, or else passed to setPlayProgress because 64 s exceeds 10 s. With no
        // saved value, -1 becomes -1001 and neither branch runs.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setPlayerSource(request);
                int progress = getSavedProgress(item.lesson.lessonId) - 1000;
                if(playedLessonIds.contains(item.lesson.lessonId) && progress > 1000) {
                    view.getPlayer().seekTo(progress);
                } else if(progress/1000 > 10) {
                    view.setPlayProgress(progress);
                }
            }
        }, 1000);

        // A progress1 of 100 writes completion flag 1; saveLocalLessonProgress never lowers a
        // stored 1 back to 0.
        if(item.lesson.progress1 == 100) {
            saveLocalLessonProgress(item.lesson.lessonId, 1);
        } else {
            saveLocalLessonProgress(item.lesson.lessonId, 0);
        }
    }

    @Override
    public void playNext() {
        // Already queued jobs still run, but every later submitTask call is rejected and only
        // logged, so this presenter saves no further positions or records.
        executor.shutdown();
    }

    /**
     * Starts a lesson download at once when the data-flow guard allows it, otherwise behind its
     * dialog whose click starts it; with no current activity nothing happens.
     */
    @Override
    public void purchaseLesson(final LessonItem item) {
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if(activity != null) {
            if(VideoDataFlowGuard.isDataFlowAllowed()) {
                downloadLesson(item.lesson);
            } else {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadLesson(item.lesson);
                    }
                };
                VideoDataFlowGuard.showDialog(activity, 10002, listener, null);
            }
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Only a switch to landscape marks the current record as having used full screen.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE && lessonRecord != null) {
            lessonRecord.setUsedToSetFullScreen(true);
        }
    }

    private void downloadLesson(final LessonBean item) {
        // A record already found with status 1024 counts as an existing task, so a second download
        // is refused with a toast.
        if(getDownloadService().findRecordByStatus(item.lessonId, 1024) != null) {
            ToastUtils.showToast(MainApplication.getInstance(), "已存在下载任务中", Toast.LENGTH_SHORT);
            return;
        }

        final CourseBean course = getModel().getCourse();

        // The lesson must belong to the model's course, since the course download record below is
        // built from that course.
        if(course == null || course.courseId != item.courseId) {
            ToastUtils.showToast(MainApplication.getInstance(), "下载失败", Toast.LENGTH_SHORT);
            return;
        }

        final DownloadRecord lessonRecord = new DownloadRecord();
        lessonRecord.setRealContentId(item.lessonId);
        lessonRecord.setGroupContentId(item.courseId);
        lessonRecord.setContentType(IContentBean.CONTENT_TYPE_LESSON);
        lessonRecord.setDuration(item.duration);
        lessonRecord.setCover(item.bigCover);

        // Clarity defaults to normal and becomes high only when the selected segment's label
        // matches the literal below; any missing view, player, source or segment keeps it normal.
        int clarity = IContentBean.MEDIA_NOMAL_VIDEO;
        ResolutionItem resolution = null;
        VideoCourseContract.VideoCourseView view = getView();
        if(view != null) {
            if(view.getPlayer() != null) {
                if(view.getPlayer().getVideoSource() != null) {
                    if(view.getPlayer().getVideoSource().getSelectedSegment() != null) {
                        resolution = getView().getPlayer().getVideoSource().getSelectedSegment();
                    }
                }
            }
        }

        if(resolution != null && "高清".equals(resolution.label)) {
            clarity = IContentBean.MEDIA_HIGH_VIDEO;
        }

        lessonRecord.setMediaType(clarity);

        lessonRecord.setTitle(item.title);
        lessonRecord.setLecturer(course.lecturer);
        lessonRecord.setDownloadUrl(item.getDownloadUrl());
        lessonRecord.setResourceType(item.type());
        lessonRecord.setDetail(item);
        lessonRecord.setTotalSize(item.downloadSize);

        // The record is wrapped in a task group, and the course record is registered so the
        // download belongs under its course.
        final DownloadRecordManager.TaskGroup group = getDownloadService().createGroup(new DownloadRecord[]{lessonRecord});

        final CourseDownloadRecord courseRecord = new CourseDownloadRecord(course.courseId, course.title, course.simpleIntro, course.cover, course.latestUpdateTime, course.updateCount, course.totalCount);
        courseRecord.json = course.json();
        courseRecord.detail = course;

        getDownloadService().addCourseDownload(courseRecord);

        // After 500 ms the stored record replaces the in-memory one in the model and view, and the
        // new group starts (TaskGroup.pauseAll starts each task).
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoCourseContract.VideoCourseView view = getView();
                if(view != null) {
                    DownloadRecord record = getDownloadService().findRecordByStatus(item.lessonId, 1024);
                    getModel().setCurrentRecord(record);
                    view.setLessonRecord(record);
                    group.pauseAll();
                }
            }
        }, 500);

        // The in-memory record is shown at once; the delayed runnable above later swaps in the
        // stored record and starts the group.
        view = getView();
        if(view != null) {
            view.setLessonRecord(lessonRecord);
            ToastUtils.showToast(MainApplication.getInstance(), "已加入下载", Toast.LENGTH_SHORT);
        }
    }

    private void loadPlaylist(final LessonItem lessonItem) {
        // When the lessons arrive, the list is shown with the given item selected, or the first
        // entry when indexOf gives -1. Each lesson's completion flag is then written from its
        // progress1.
        getModel().loadLessons(lessonItem, new ResultCallback<List<LessonItem>>() {
            @Override
            public void onSuccess(List<LessonItem> result) {
                VideoCourseContract.VideoCourseView view = getView();
                if(view != null) {
                    view.clearStatus();

                    int index = result.indexOf(lessonItem);

                    view.showLessonList(result, index < 0 ? 0 : index);

                    for (LessonItem item: result) {
                        if(item.lesson.progress1 == 100) {
                            saveLocalLessonProgress(item.lesson.lessonId, 1);
                        } else {
                            saveLocalLessonProgress(item.lesson.lessonId, 0);
                        }

                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                VideoCourseContract.VideoCourseView view = getView();
                if(view != null) {
                    view.showErrorDialog(errorCode, msg);
                }
            }
        });
    }

    private PlayRequest buildPlayRequest(long id) {
        // The id serves as both request key and source name, the URL and id strings are empty, and
        // auto-play is on.
        PlayRequest request = new PlayRequest(String.valueOf(id), new VideoSource(String.valueOf(id), "", ""));
        request.enableAutoPlay();
        return request;
    }

    /**
     * Turns player callbacks into records and reports. segmentStart holds the wall-clock start of
     * the current reporting interval. It is 0 after a pause or release, which makes reportSegment
     * count 0 seconds and stops onProgress reports until the next source change resets it.
     */
    private class PlayerListener implements PlayStateListener {
        private long lastVideoId;
        private long lastReportTime;
        private long segmentStart = -1L;
        private long playStart = -1;

        @Override
        public void onSourceChanged(final VideoSource next) {
            // Nothing is tracked before selectLesson has set a lesson.
            if(lesson == null) return;

            segmentStart = System.currentTimeMillis();
            playStart =  System.currentTimeMillis();

            // The study count and a zero-position segment report are sent only when the source
            // name differs from the last one, so re-setting the same video counts once; the name
            // must parse as a long.
            if(!String.valueOf(lastVideoId).equals(next.getName())) {
                Bundle b = new Bundle();
                b.putLong("id", lesson.lessonId);
                submitTask(new PlayTaskRunnable(1, b));

                reportSegment(0L, lesson.duration);
            }

            if(lessonRecord == null) {
                // The account service is fetched on the IO thread and the record is built on the
                // main thread. The enterprise id is 0 when not logged in, and the last argument is
                // 1 for a remote source and 2 otherwise.
                IoTaskRunner.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final LoginController accountService = (LoginController) MainApplication.getInstance().getService(ServiceKeys.accountKey);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                long enterpriseId = (accountService != null && accountService.isLogin()) ? ((Account) accountService.getAccount()).getUserInfo().enterpriseId : 0L;
                                lessonRecord = new LessonMovieRecord(Long.parseLong(next.getName()), enterpriseId, next.isRemote() ? 1 : 2);
                                if(getView() != null && !getView().getPlayer().isCompleted()) {
                                    lessonRecord.setUsedToSetFullScreen(true);
                                }
                                // When the record forces an update, the shared manager writes its
                                // records to a local file asynchronously.
                                lessonRecord.setOnForceUpdateListener(new Function0() {
                                    @Override
                                    public Object invoke() {
                                        return writeRecords();
                                    }

                                    public Unit writeRecords() {
                                        if(recordManager != null) {
                                            recordManager.asyncWriteToLocalFile(MainApplication.getInstance());
                                        }
                                        return null;
                                    }
                                });
                                recordManager.addRecords(lessonRecord);
                                lessonRecord.recordStart(0);
                            }
                        });
                    }
                });
            } else {
                // An existing record resumes at the source duration in whole seconds, or at 0 when
                // that duration is not positive.
                lessonRecord.recordResume((next.getDuration() > 0) ? (int) next.getDuration()/1000:0);
            }

            lastVideoId = Long.parseLong(next.getName());
        }

        @Override
        public void onSourcePaused(VideoSource source, long position, long duration) {
            if(lessonRecord != null) {
                // Records the pause in seconds and reports the segment, then zeroes segmentStart
                // so paused time is not counted.
                lessonRecord.recordPause((int) (position/1000));
            }
            reportSegment(position, duration);
            segmentStart = 0L;

            long time = System.currentTimeMillis() - playStart;
            int progress = (int) Math.round(lesson.progress);
            // state is 1 when the course's rounded-up progress is 100 or more lessons are learnt
            // than the course has, otherwise 0.
            int state = (Math.ceil(getModel().getCourse().progress) == 100 || getModel().getCourse().learntCount > getModel().getCourse().totalCount) ? 1 : 0;

            // No course play record is sent when playStart is 0; time is the wall-clock span since
            // the last source change.
            if(playStart == 0) return;
            SimpleTrackHelper.Companion.getInstance().coursePlayRecord(getModel().getCourse().courseId,  lesson.lessonId, time, getSavedProgress(lesson.lessonId), state, (progress == 100) ? 1 : 0);
        }

        @Override
        public void onSourceReleased(VideoSource current, long position, long duration) {
            // Release, finish and completion each stop the record at their position, commit the
            // manager and null the record, so the next source change starts a new one.
            SimpleTrackHelper.Companion.getInstance().lessonPlayCount(getModel().getCourse().courseId, lesson.lessonId);
            if(lessonRecord != null) {
                lessonRecord.recordStop((int) (position / 1000));
                recordManager.commit();
                lessonRecord = null;
            }

            segmentStart = 0L;
        }

        @Override
        public void onSourceFinished(VideoSource current, long position, long duration) {
            if(lessonRecord != null) {
                lessonRecord.recordStop((int) (position / 1000));
                recordManager.commit();
                lessonRecord = null;
            }
        }

        @Override
        public void onSourceCompleted(VideoSource next, long duration) {
            if(lessonRecord != null) {
                lessonRecord.recordStop((int) (duration / 1000));
                recordManager.commit();
                lessonRecord = null;
            }

            reportSegment(duration, duration);
            // Saving position 0 makes a completed lesson start from the beginning next time, and
            // its completion flag becomes 1.
            saveProgressBundle(lesson.lessonId, 0);
            saveLocalLessonProgress(lesson.lessonId, 1);

            // A registered pay listener is told of success whenever a lesson plays to its end.
            if(PayCallbackRegistry.getInstance().payListener != null) {
                PayCallbackRegistry.getInstance().payListener.onPaySuccess();
            }

            long time = System.currentTimeMillis() - playStart;
            int progress = (int) Math.round(lesson.progress);
            int state = (Math.ceil(getModel().getCourse().progress) == 100 || getModel().getCourse().learntCount > getModel().getCourse().totalCount) ? 1 : 0;

            if(playStart == 0) return;
            SimpleTrackHelper.Companion.getInstance().coursePlayRecord(getModel().getCourse().courseId,  lesson.lessonId, time, getSavedProgress(lesson.lessonId), state, (progress == 100) ? 1 : 0);
        }

        @Override
        public void onProgress(long position, long duration) {
            // Every progress tick queues a position save on the worker thread.
            saveProgressBundle(lesson.lessonId, (int) position);


            // report roughly once a minute while playing
            long segmentDuration = System.currentTimeMillis() - segmentStart;
            // Fires when the current interval is between 58100 and 174000 ms long. Because
            // reportSegment moves segmentStart to now, continuous play reports about every 58
            // seconds.
            if(segmentDuration < 174000L && (segmentDuration - 58000)  > 100) {
                if(lessonRecord != null) {
                    lessonRecord.forceUpdate((int) (position/1000));
                }
                reportSegment(position, duration);
            }

            long pos = position / 1000;
            // Integer division happens before ceil; for example, 30500 ms of 61000 ms gives
            // 3050000 / 61000 = 50.
            double percent = Math.ceil((position * 100L)/ duration);
            if(PayCallbackRegistry.getInstance().payListener != null) {
                PayCallbackRegistry.getInstance().payListener.onPayProgress(percent, lesson.lessonId);
            }
        }

        private void reportSegment(long position, long duration) {
            // Position goes out in whole seconds, and played time is the seconds since
            // segmentStart, forced to 0 when negative or above 300. For example, 59 s gives 59,
            // while a zeroed start gives the whole clock and thus 0. segmentStart then moves to
            // now.
            int lastLoc = (int) (position/1000);
            lastReportTime = System.currentTimeMillis();
            int playedSeconds = (int)((lastReportTime - segmentStart)/1000L);
            playedSeconds = (playedSeconds > 300 || playedSeconds < 0) ? 0 : playedSeconds;
            segmentStart = lastReportTime;

            Bundle b = new Bundle();
            b.putInt("time", playedSeconds);
            b.putInt("lastLoc", lastLoc);
            b.putParcelable("data", lesson);
            submitTask(new PlayTaskRunnable(3, b));
        }
    }

    /**
     * Queued as action 2 and written later by saveProgressLocal on the worker thread.
     */
    private void saveProgressBundle(long id, int progress) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putInt("video_progress", progress);
        submitTask(new PlayTaskRunnable(2, bundle));
    }

    /**
     * A task submitted after playNext has shut the executor is dropped with only a log line.
     */
    private void submitTask(Runnable runnable) {
        try {
            executor.submit(runnable);
        } catch (RejectedExecutionException e) {
            LogUtils.d(TAG, "---submit---rejected---");
        }
    }

    private void saveProgressLocal(long id, int progress) {
        // Non-positive ids are never stored; apply writes asynchronously, and commit is used below
        // GINGERBREAD, where apply does not exist.
        if (id <= 0) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("" + id, progress);
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public void saveLocalLessonProgress(long id, int progress) {
        if (id <= 0) return;
        // Once a lesson is flagged 1 later calls are ignored, so the flag can only move from 0 to
        // 1.
        if(prefs.contains(""+ "qq" + id)) {
            if(prefs.getInt("qq" + id, 2) == 1) return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("qq" + id, progress);
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @Override
    public int getLessonPosition(long id) {
        // Returns the completion flag: 0 when the key is absent or the id is not positive,
        // otherwise the stored value; the catch reads values stored as long.
        if(prefs.contains("qq" + id)) {
            int position = 0;
            if (id > 0) {
                try {
                    position = prefs.getInt("qq" + id, -1);
                } catch (Exception e) {
                    position = (int)prefs.getLong("qq" + id,-1);
                }
            }

            return position;
        } else {
            return 0;
        }
    }

    /**
     * Saved position in ms under the bare id key; -1 when absent and 0 for non-positive ids.
     */
    public int getSavedProgress(long id) {
        int position;
        if (id <= 0) {
            position = 0;
        } else {
            try {
                position = prefs.getInt("" + id, -1);
            } catch (Exception e) {
                position = (int) prefs.getLong("" + id, -1);
            }
        }
        return position;
    }

    @Override
    public void onEvent(int action) {
    }

    @Override
    public void onEventWithData(int action, Object[] data) {
        switch(action) {
            // data carries a progress and a duration, or else the player's current position serves
            // as duration. When progress minus one second exceeds duration, the record is marked
            // as having seeked back. Duration is then saved as the position and reported as a
            // segment.
            case 15: {
                int progress = 0;
                int duration;
                if(data != null && data.length > 1) {
                    progress = (int) data[0];
                    duration = (int) data[1];
                } else {
                    duration = getView().getPlayer().getCurrentPosition();
                }

                progress = progress - 1000;
                if(progress > duration && lessonRecord != null) {
                    lessonRecord.setUsedToSeekBack(true);
                }

                saveProgressBundle(lesson.lessonId, duration);
                playerListener.reportSegment(duration, lesson.duration);
                break;
            }

            // data[0] must be a boxed long holding a load time; it goes to the current record
            // only.
            case 2004: {
                if(data != null && data.length >= 1) {
                    if(lessonRecord != null) {
                        long position = (long) data[0];
                        lessonRecord.setLoadTime(position);
                    }
                }
                break;
            }
        }
    }

    /**
     * Job run on the executor: action 1 counts a lesson video study, action 2 stores a position
     * locally, action 3 records a lesson segment through the record binder.
     */
    private class PlayTaskRunnable implements Runnable {

        private int action;
        private Bundle b;

        public PlayTaskRunnable(int action, Bundle b) {
            this.action = action;
            this.b = b;
        }

        @Override
        public void run() {
            switch(this.action) {
                case 1: {
                    getPlayRecordBinder().addStudyLessonVideoCount(b.getLong("id"));
                    break;
                }

                case 2: {
                    long id = b.getLong("id", -1L);
                    int progress = b.getInt("video_progress", -1);
                    // The -1 defaults mark missing keys, so such a bundle is skipped.
                    if(id != -1L && progress != -1) {
                        saveProgressLocal(id, progress);
                    }

                    break;
                }

                case 3: {
                    LessonBean lesson = b.getParcelable("data");
                    int duration = b.getInt("time", -1);
                    int lastLoc = b.getInt("lastLoc", -1);

                    if(lesson != null && duration >= 0) {
                        LessonRecordEntity record = new LessonRecordEntity(lesson.lessonId, lesson.courseId, lesson.title, lesson.bigCover, lesson.duration, 0L, lastLoc ,0.0D, duration);
                        getPlayRecordBinder().recordLesson(lesson.courseId, record);
                    }

                    // Adds the presenter's current lesson id, not the bundle's, so startPlayer
                    // seeks on that lesson's next start; this runs even when no segment was
                    // recorded.
                    playedLessonIds.add(VideoCoursePlayPresenter.this.lesson.lessonId);
                    break;
                }
            }
        }
    }
}
