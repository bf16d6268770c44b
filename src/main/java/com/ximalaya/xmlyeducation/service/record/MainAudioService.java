package com.ximalaya.xmlyeducation.service.record;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.xmlyeducation.bean.record.BookRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.LessonRecordEntity;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.config.ChangeType;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity;
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.xmlyeducation.pages.splash.SplashActivity;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.download.DataFlowGuard;
import com.ximalaya.xmlyeducation.service.record.bean.records.BookSoundRecord;
import com.ximalaya.xmlyeducation.service.record.bean.records.LessonSoundRecord;
import com.ximalaya.xmlyeducation.service.record.bean.records.MediaRecordObject;
import com.ximalaya.xmlyeducation.utils.AccountHelper;
import com.ximalaya.xmlyeducation.utils.AppHelper;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import retrofit2.HttpException;
import retrofit2.Response;

public class MainAudioService implements IXmPlayerStatusListener {
    /**
     * Set in init and used by nearly every callback, so no callback may run before init.
     */
    private static XmPlayerManager xmPlayerManager;
    private static HttpClient sHttpService;
    /**
     * Receives lesson and book progress entries. It stays null until init or onSoundSwitch fetches
     * it, and reportAudioRecord sends nothing while it is null.
     */
    private static PlayRecordBinderMaster sRecordBinder;
    private Context mContext;
    /**
     * Timing record of the sound now playing. It is created on the first onPlayStart and ended and
     * cleared on stop, on completion, on an error in the background, or on a switch to a sound
     * that needs no detail request.
     */
    private MediaRecordObject mRecord;
    private CustomDialog mNetworkConfirmDialog;
    private CourseBean currentCourseBean = null;
    private static LoginController<Account> sAccountService;
    /**
     * Holds every timing record created here and commits their counted time: commit(true) on
     * forced updates and pauses, plain commit when a record stops.
     */
    private static LearningTimeRecordManager sRecordTimeManager = new LearningTimeRecordManager(null);

    /**
     * Milliseconds between progress uploads in onPlayProgress. With the extra 100 ms test there,
     * an upload fires about 58.1 seconds after startTime.
     */
    public static final long UPLOAD_DELTA = 58000;
    private static final int MESSAGE_UPDATE = 1001;
    private static final int REQUEST_SEND = 10001;
    private static final int REQUEST_RECEIVE = 10002;
    /**
     * Set to REQUEST_SEND while a detail request from onSoundSwitch is pending, to REQUEST_RECEIVE
     * once a book answer arrives, and to 0 when the new sound needs no request. While it is
     * REQUEST_SEND, onPlayStart delays its own request by 2 seconds.
     */
    private static AtomicInteger mRequestStatus = new AtomicInteger();
    /**
     * Start of the span whose seconds reportAudioRecord counts. Each report moves it to the report
     * time, and pause or stop set it to 0.
     */
    private long startTime;
    /**
     * Set at each play start and never cleared here. Play-time events measure from it and are
     * skipped while it is still 0, that is, before any start.
     */
    private long xmlyStartTime;
    /**
     * Set by onSoundPlayComplete and cleared on each switch; checkIsComplete requires it.
     */
    private static boolean hasComplete = false;
    /**
     * True once onPlayStart has run for the current sound, so the opening progress report goes out
     * only once per sound; onSoundSwitch clears it.
     */
    private static boolean hasStart = false;
    private static long currentTrackId;//当前是否播放完成的判断 播放前从零获取播放完成需要用
    private static long lastErrorTime = 0;
    private CustomDialog mErrorDialog;
    private HandlerThread mDetailRequestThread;
    private Handler mDetailRequestHandler;
    private static final String TAG = "MainAudioService";
    private long endTime;
    /**
     * Track seen at the last play start. onSoundPlayComplete reads this one rather than asking the
     * player again.
     */
    private Track completedNeedTrack = null;

    /**
     * Private, so the only instance is the one getInstance hands out.
     */
    private MainAudioService() {
    }

    public long getLastErrorTime() {
        return lastErrorTime;
    }

    /**
     * Writes the static field, so the value is shared by every caller.
     */
    public void setLastErrorTime(long lastErrorTime) {
        MainAudioService.lastErrorTime = lastErrorTime;
    }

    @Override
    public void onPlayStart() {
        // Starting playback closes the error dialog and zeroes the retry count, so a later failure
        // starts its retries from zero.
        resertPlayErrorSign();
        startTime = System.currentTimeMillis();
        xmlyStartTime = System.currentTimeMillis();
        Track track = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound(false);
        completedNeedTrack = track;
        // Only the first start after a switch sends a progress report, using the position the
        // player stored for this sound, in seconds.
        if (!hasStart && track != null) {
            currentTrackId = track != null ? track.getDataId() : 0;
            "lesson".equals(track.getKind());
            reportAudioRecord(track, XmPlayerManager.getInstance(MainApplication.getInstance()).getHistoryPos(track.getDataId()) / 1000);
        }
        if (track != null) {
            // One record is made per sound, and a resume after a pause reuses it. Source type 1
            // marks an online source and 2 any other source.
            if (mRecord == null) {
                // The enterprise id is 0 when no one is logged in.
                final long enterpriseId = sAccountService.isLogin() ? sAccountService.getAccount().getUserInfo().enterpriseId : 0;
                if ("lesson".equals(track.getKind())) {
                    mRecord = new LessonSoundRecord(xmPlayerManager.isOnlineSource() ? 1 : 2, track.getDataId()
                            , enterpriseId);
                } else {
                    mRecord = new BookSoundRecord(xmPlayerManager.isOnlineSource() ? 1 : 2, track.getDataId()
                            , enterpriseId);
                }
                sRecordTimeManager.addRecords(mRecord);
                // Each forced update on the record sends the time counted so far and writes all
                // records to the local file asynchronously.
                mRecord.setOnForceUpdateListener(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (sRecordTimeManager != null) {
                            sRecordTimeManager.commit(true);
                        }
                        return null;
                    }
                });
            }
            if (mRecord != null) {
                // 4: paused, 1: not started yet
                if (mRecord.getState() == MediaRecordObject.STATE_PAUSED) {
                    // Record positions are whole seconds: 125400 ms last played becomes 125.
                    mRecord.recordResume(track.getLastPlayedMills() / 1000);
                } else if (mRecord.getState() == MediaRecordObject.STATE_CREATED) {
                    mRecord.recordStart(track.getLastPlayedMills() / 1000);
                }
            }
        }

        hasStart = true;
        if (track != null) {

            if (track.isUpdateStatus()) {
                //播放地址已经更新
                if (track.isHasCopyRight() && track.isHasPlayPermission()) {
                    PlayerUtils.resumePlayback();
                } else {
                    xmPlayerManager.pause();
                    if (!track.isHasCopyRight()) {
                        ToastUtils.showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_error_resource_down), Toast.LENGTH_SHORT);
                    }
                }
            } else {
                // An unchecked track keeps playing while its details are fetched on the handler
                // thread. If the request from onSoundSwitch is still pending, the message waits 2
                // seconds, and a book answer arriving in that time removes it.
                PlayerUtils.resumePlayback();
                Message m = Message.obtain();
                m.what = MESSAGE_UPDATE;
                m.obj = track;
                if (mRequestStatus.get() == REQUEST_SEND) {
                    mDetailRequestHandler.sendMessageDelayed(m, 2000);
                } else {
                    mDetailRequestHandler.sendMessage(m);
                }
            }
        }
        System.out.println("VideoCoursePresenter    onPlayStart");
    }

    @Override
    public void onPlayPause() {
        Track track = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound(false);
        int pos = 0;
        boolean complete = false;
        // Pausing stops the record's timing at the current second and commits it at once.
        if (track != null && mRecord != null) {
            pos = track.getLastPlayedMills() / 1000;
            mRecord.recordPause(pos);
            // The time played so far goes up now, not only once the lesson stops.
            sRecordTimeManager.commit(true);
            // A pause at the last second, or one second before it, counts as complete: with a
            // duration of 300, a position of 299 or 300 gives 1.
            complete = pos == track.getDuration() || pos == (track.getDuration() - 1);
        }
        // Zeroing startTime afterwards makes the next report before a new start count 0 seconds,
        // because the span measured from 0 far exceeds the 300-second cap.
        reportStudyTimeAndcurModelRecord();
        startTime = 0;
        // Exceptions from building or sending the play-time event, including those from a null
        // track, are caught and dropped, so they don't reach the player.
        try {
            if (xmlyStartTime == 0) return;
            SimpleTrackHelper.Companion.getInstance().coursePlayRecord(track.getCourseId(), track.getDataId(), System.currentTimeMillis() - xmlyStartTime, pos, track.getCourseTotalCount(), complete ? 1 : 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPlayStop() {
        // Stopping ends and commits the record and then clears it, so the next start creates a
        // fresh one.
        Track track = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound(false);
        if (track != null && mRecord != null) {
            mRecord.recordStop(track.getLastPlayedMills() / 1000);
            sRecordTimeManager.commit();
            mRecord = null;
        }

        reportStudyTimeAndcurModelRecord();
        startTime = 0;
        System.out.println("VideoCoursePresenter    onPlayStop");
    }

    @Override
    public void onSoundPlayComplete() {
        // hasComplete lets the next switch see that the previous sound ended; see checkIsComplete.
        hasComplete = true;
        System.out.println("VideoCoursePresenter    onSoundPlayComplete");
        int pos = 0;
        if (completedNeedTrack != null && mRecord != null) {
            // The record ends where the finished media ended (a sample ends early), so it holds
            // the seconds actually played.
            pos = xmPlayerManager.getDuration() / 1000;
            mRecord.recordStop(pos);
            sRecordTimeManager.commit();
            mRecord = null;
        }
        // The finished play is reported with the track's full duration as its position and
        // completion flag 1, timed from xmlyStartTime.
        try {
            if (xmlyStartTime == 0) return;
            SimpleTrackHelper.Companion.getInstance().coursePlayRecord(completedNeedTrack.getCourseId()
                    , completedNeedTrack.getDataId(), System.currentTimeMillis() - xmlyStartTime
                    , completedNeedTrack.getDuration(), completedNeedTrack.getCourseTotalCount(),
                    1);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSoundPrepared() {
        System.out.println("VideoCoursePresenter    onSoundPrepared");
    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
        System.out.println("VideoCoursePresenter    onSoundSwitch");
        // The binder is fetched here when init has not yet set it.
        if (sRecordBinder == null) {
            sRecordBinder = (PlayRecordBinderMaster) MainApplication.getInstance().getService("playrecord");
        }
        // The second argument is the sound switched to. Each switch counts one study of it, as a
        // lesson when its kind is "lesson" and as a book otherwise.
        if (playableModel1 != null && sRecordBinder != null) {
            if ("lesson".equals(playableModel1.getKind())) {
                sRecordBinder.addStudyLessonAudioCount(playableModel1.getDataId());
            } else {
                sRecordBinder.addStudyBookAudioCount(playableModel1.getDataId());
            }
        }
        // For the sound being left: if it was started and played past one second, its stopped
        // position is reported. Otherwise, if checkIsComplete finds it finished, its full duration
        // is reported.
        if (playableModel != null) {
            if (hasStart && playableModel.getLastPlayedMills() > 1000) {
                reportLastAudioRecord((Track) playableModel);
            } else if (checkIsComplete(playableModel)) {
                //上一首播放完成
                reportCompleteAudio(playableModel);
            }
        }

        // The per-sound flags are reset only after the previous sound has been reported, because
        // both branches above read them.
        currentTrackId = playableModel1 != null ? playableModel1.getDataId() : 0;
        hasComplete = false;
        hasStart = false;
        // A new sound without checked details starts a lesson or book detail request now and marks
        // it as sent. A sound already checked needs no request, and the old record is dropped
        // without a stop.
        if (playableModel1 != null && !((Track) playableModel1).isUpdateStatus()) {
            Track track = (Track) playableModel1;
            if ("lesson".equals(playableModel1.getKind())) {
                getLessonDetail(track.getDataId());
                //互动接口的调用
                SimpleTrackHelper.Companion.getInstance().lessonPlayCount(((Track) playableModel1).getAlbum().getAlbumId(), ((Track) playableModel1).getDataId());
            } else if ("book".equals(playableModel1.getKind())) {
                getBookDetail(track.getDataId());
            }
            mRequestStatus.set(REQUEST_SEND);
        } else {
            mRequestStatus.set(0);
            mRecord = null;
        }
    }

    /**
     * Closes a still-open record at the track's duration and reports the full duration as the
     * position.
     */
    private void reportCompleteAudio(PlayableModel lastTrack) {
        Track track = (Track) lastTrack;
        if (mRecord != null && mRecord.getState() != MediaRecordObject.STATE_STOPPED) {
            mRecord.recordStop(track.getDuration());
            sRecordTimeManager.commit();
            mRecord = null;
        }
        System.out.println("update_webserver:      打印数据Complete " + track.getDuration());
        reportAudioRecord(track, track.getDuration());
    }

    @Override
    public void onBufferingStart() {
        System.out.println("VideoCoursePresenter    onBufferingStart");
    }

    @Override
    public void onBufferingStop() {
        System.out.println("VideoCoursePresenter    onBufferingStop");
    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        // Once more than UPLOAD_DELTA plus 100 ms have passed since startTime, the record is
        // forced to update at the current second and a progress entry is sent. reportAudioRecord
        // moves startTime to now, so this repeats about every 58 seconds of play.
        if (System.currentTimeMillis() - startTime - UPLOAD_DELTA > 100) {
            if (mRecord != null) {
                mRecord.forceUpdate(currPos / 1000);
            }
            reportStudyTimeAndcurModelRecord();
        }
    }

    /**
     * True when the sound being left is the one tracked since its start, its last played position
     * is 0, and a completion was seen. For example, id 42 tracked, finished and at position 0
     * gives true.
     */
    private boolean checkIsComplete(PlayableModel lastSound) {
        return (currentTrackId != 0 && currentTrackId == lastSound.getDataId())
                && lastSound.getLastPlayedMills() == 0
                && hasComplete;
    }

    @Override
    public boolean onError(XmPlayerException e) {
        // The handlers' results go straight back to the player. The six listed negative codes go
        // to the permission check, 404 to the missing-resource case, 8 shows a toast and returns
        // false, and every other code goes to the retry path.
        switch (e.getWhat()) {
            //无权限播放的几种情况
            case -5007:
            case -5005:
            case -5004:
            case -5003:
            case -5002:
            case -5001:
                return handleVipPermissionError(e.getWhat(), e.getMessage());
            case 404://404
                return handleDownloadAndDeleteCase();
            case 8://提示此为无效资源
                ToastUtils.showToast(MainApplication.getInstance(), "您查看的资源不存在，可能已下架", Toast.LENGTH_SHORT);
                return false;
            default:
                return handleDefaultAudioError(e.getWhat(), e.getMessage());
        }
    }


    /**
     * Returns false when the app is in the background or no live activity is shown. Otherwise it
     * returns true for the six codes onError sends here and false for any other. It is static, so
     * it needs no instance.
     */
    public static boolean handleVipPermissionError(int errCode, String msg) {
        Activity act = MainApplication.getInstance().getCurrentActivity();
        if (!AndroidUtils.isAppInForeground(MainApplication.getInstance()) || act == null || act.isFinishing()) {
            return false;
        }
        switch (errCode) {
            case -5007:
            case -5005:
            case -5004:
            case -5003:
            case -5002:
            case -5001:
                return true;
            default:
                return false;
        }
    }

    /**
     * While the audio play screen is on top, returns false with no toast. Otherwise it toasts that
     * the lesson or book, chosen by the sound's kind, is missing, and returns true.
     */
    private boolean handleDownloadAndDeleteCase() {
        PlayableModel sound = xmPlayerManager.getCurrSound();
        Activity act = MainApplication.getInstance().getCurrentActivity();
        if (act != null && act instanceof AudioPlayActivity) {
            return false;
        }
        String kind = "lesson".equals(sound.getKind()) ? "课时" : "书籍";
        ToastUtils.showToast(MainApplication.getInstance(), "您查看的" + kind + "不存在，可能已下架 \n 请返回学习其他" + kind, Toast.LENGTH_SHORT);
        return true;
    }

    // [0]: id of the failing sound, [1]: retries so far
    private static final long[] mErrorTimes = {0, 0};

    /**
     * Counts retries per sound. A new sound id resets the count, and the first three errors each
     * call play again. The fourth error, or any error while the stored id is 0, goes to the
     * failure display.
     */
    private boolean handleDefaultAudioError(int errCode, String msg) {
        PlayableModel sound = xmPlayerManager.getCurrSound();
        if (sound == null) {
            return false;
        }
        if (sound.getDataId() != mErrorTimes[0]) {
            mErrorTimes[0] = sound.getDataId();
            mErrorTimes[1] = 0;
        }
        // Failure display returns false on the splash screen. In the foreground it returns true
        // with no UI if no live activity exists, toasts and stamps lastErrorTime when there is no
        // network, and otherwise shows the dialog.
        if (mErrorTimes[0] == 0 || mErrorTimes[1] >= 3) {
            Activity act = MainApplication.getInstance().getCurrentActivity();
            if (act instanceof SplashActivity) {
                return false;
            }
            if (AndroidUtils.isAppInForeground(mContext)) { //前台
                if (act == null || act.isFinishing()) {
                    return true;//直接返回true,不再继续暂停
                }
                boolean netWorkConnCted = NetworkType.isConnectTONetWork(mContext);
                if (!netWorkConnCted) { //无网络
                    ToastUtils.showToast(MainApplication.getInstance(), "请检查网络是否开启", Toast.LENGTH_SHORT);
                    setLastErrorTime(System.currentTimeMillis());
                } else {

                    showErrorDialog(act);
                }
            } else if (!AndroidUtils.isAppInForeground(mContext)) {//后台
                if (act != null && !act.isFinishing()) {
                    showErrorDialog(act);
                }
                AndroidUtils.cancelNotification(mContext, 10000);
                Intent intent = new Intent(mContext, AudioPlayActivity.class);
                intent.putExtra("retry", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = AndroidUtils.buildNotification(mContext, "提示", "发生网络错误,已暂停播放", "发生网络错误,已暂停播放", R.drawable.ic_notification, pendingIntent);
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Activity.NOTIFICATION_SERVICE);
                if (notification != null && notificationManager != null) {
                    notificationManager.notify(10000, notification);
                }
                if (sound != null && mRecord != null && mRecord.getState() != MediaRecordObject.STATE_STOPPED) {
                    mRecord.recordStop(sound.getLastPlayedMills() / 1000);
                    sRecordTimeManager.commit();
                    mRecord = null;
                }
            }
        } else {
            ++mErrorTimes[1];
            xmPlayerManager.play();  //重试播放
        }
        // Every path except the splash screen reports the error as handled, including retries.
        return true;
    }

    /**
     * Asks about mobile data use. One listener resumes playback, and the other closes the play
     * screen when it is on top.
     */
    public void showMobileDialog(Activity activity) {
        DataFlowGuard.showDataDialog(activity, 10001, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerUtils.resumePlayback();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.getInstance().getCurrentActivity() instanceof AudioPlayActivity) {
                    MainApplication.getInstance().getCurrentActivity().finish();
                }
            }
        });
    }


    /**
     * 显示播放错误弹框
     */
    public void showErrorDialog(final Activity activity) {
        // Posts to the main looper so player callbacks may call it from any thread. An open dialog
        // is dismissed first, which also runs resertPlayErrorSign through its listener, and the
        // new one appears 400 ms later, so only one dialog stays open.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                    mErrorDialog.dismiss();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialogInner(activity);
                        }
                    }, 400);
                } else {
                    showErrorDialogInner(activity);
                }
            }
        });
    }

    private void showErrorDialogInner(Activity activity) {
        // Retry resumes playback, and cancel only closes the dialog. lastErrorTime marks when it
        // was shown, and any dismissal clears the error state and the retry counts.
        mErrorDialog = new CustomDialog.DialogBuilder(activity)
                .setMessageRes(R.string.text_error_network_play_title)
                .setPositiveButton("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlayerUtils.resumePlayback();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
        setLastErrorTime(System.currentTimeMillis());
        mErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resertPlayErrorSign();
            }
        });
    }

    /**
     * Reports the current sound with the position the player stored for it, converted to seconds;
     * nothing is sent when no sound is loaded.
     */
    public void reportStudyTimeAndcurModelRecord() {
        Track track = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound(false);
        if (track != null) {
            reportAudioRecord(track, XmPlayerManager.getInstance(MainApplication.getInstance()).getHistoryPos(track.getDataId()) / 1000);
        }
    }

    public void reportAudioRecord(Track track, int pos) {
        if (track == null) return;
        // The study time is the seconds since startTime, kept only within 0 to 300: a gap of 58100
        // ms gives 58, and a gap of 400000 ms gives 0. startTime then moves to now, so the next
        // report counts only new time.
        endTime = System.currentTimeMillis();
        int second = (int) ((endTime - startTime) / 1000);
        if (second > 300 || second < 0) {
            second = 0;
        }
        startTime = endTime;

        // The counted time is consumed even when no binder is there to receive it.
        if (sRecordBinder == null) return;
        // A lesson entry is filed under its course id. Any other kind becomes a book entry that
        // also carries both play URLs and uses the track tags as its subtitle.
        if ("lesson".equals(track.getKind())) {
            LessonRecordEntity entity = new LessonRecordEntity(track.getDataId(),
                    track.getCourseId(),
                    track.getTrackTitle(),
                    track.getCoverUrlSmall(),
                    track.getDuration(),
                    track.getUpdatedAt(),
                    pos,
                    0,
                    second);
            System.out.println("update_webserver:      打印数据 " + entity.toString());
            sRecordBinder.recordLesson(track.getCourseId(), entity);
        } else {
            BookRecordEntity entity = new BookRecordEntity(track.getDataId()
                    , track.getTrackTitle()
                    , track.getCoverUrlSmall()
                    , track.getAuthor()
                    , track.getLecturer()
                    , track.getDuration()
                    , pos
                    , 0, second);
            entity.playUrlAac24 = track.getPlayUrl24M4a();
            entity.playUrlAac64 = track.getPlayUrl64M4a();
            entity.subTitle = track.getTrackTags();
            sRecordBinder.recordBook(entity);

        }
    }

    /**
     * Ends a still-open record at the last played second before reporting the sound being left.
     */
    private void reportLastAudioRecord(Track lastTrack) {
        if (mRecord != null && mRecord.getState() != MediaRecordObject.STATE_STOPPED) {
            mRecord.recordStop(lastTrack.getLastPlayedMills() / 1000);
            sRecordTimeManager.commit();
            mRecord = null;
        }
        int duration = lastTrack.getDuration();
        int lastplay = lastTrack.getLastPlayedMills() / 1000;
        // A track stopped at least one second before its end reports where it stopped; otherwise
        // it reports the full duration. With a duration of 300, stopping at 120 reports 120 and
        // stopping at 300 reports 300.
        if ((duration - lastplay) >= 1) {
            reportAudioRecord(lastTrack, lastplay);
            System.out.println("update_webserver:      打印数据switch " + lastplay);
        } else {
            reportAudioRecord(lastTrack, duration);
            System.out.println("update_webserver:      打印数据switch " + duration);
        }
    }

    /**
     * Shows a first-study toast when the binder has no entry yet for the track's course.
     */
    private void checkIsFirstReport(Track track) {
        if (sRecordBinder != null && !sRecordBinder.hasAddedCourse(track.getCourseId())) {
            ToastUtils.showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_studyrecord_first_in), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Whether playing over mobile data is allowed, as DataFlowGuard decides.
     */
    public boolean confirmIgnoreNetwork() {
        return DataFlowGuard.isDataFlowAllowed();
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily under the JVM's class-initialization locking.
     */
    private static class HolderClass {
        public static MainAudioService INSTANCE = new MainAudioService();
    }

    public static MainAudioService getInstance() {
        return HolderClass.INSTANCE;
    }

    /**
     * A null context throws. Later calls return early once sRecordBinder is set, so the listeners
     * and handler thread are created once; they only listen to the player again, as release() at
     * the app's exit drops its listeners.
     */
    public void init(Context context) {
        mContext = context;
        if (mContext == null) throw new IllegalArgumentException();
        if (sRecordBinder != null) {
            xmPlayerManager.addPlayerStatusListener(this);
            return;
        }
        // First call only: it fetches the services, registers the listener, watches account
        // changes and starts the detail-request thread.
        sRecordBinder = (PlayRecordBinderMaster) MainApplication.getInstance().getService(ServiceKeys.playRecordKey);
        sHttpService = (HttpClient) MainApplication.getInstance().getService("http");
        xmPlayerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
        xmPlayerManager.addPlayerStatusListener(this);

        sAccountService = (LoginController<Account>) MainApplication.getInstance().getService(ServiceKeys.accountKey);
        sAccountService.addAccountListener(new AccountListener<Account>() {
            @Override
            public void onAccountChanged(Account oldAccount, Account newAccount) {
                // An enterprise or account change stops playback, resets the player status, hides
                // the notification and clears the error state.
                ChangeType type = AppHelper.compareAccounts(oldAccount, newAccount);
                if (type == ChangeType.ENTERPRISE_CHANGE || type == ChangeType.ACCOUNT_CHANGE) {
                    ChangeType type1 = ChangeType.ENTERPRISE_CHANGE;
                    resetPlay();
                }
            }
        });

        this.mDetailRequestThread = new HandlerThread(TAG);
        this.mDetailRequestThread.start();
        // Runs detail requests posted by onPlayStart on its own thread.
        this.mDetailRequestHandler = new Handler(this.mDetailRequestThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only MESSAGE_UPDATE is handled. The request follows the track's kind, and kinds
                // other than lesson or book are ignored.
                if (msg.what == MESSAGE_UPDATE) {
                    Track track = (Track) msg.obj;
                    if (track != null) {
                        if ("lesson".equals(track.getKind())) {
                            getLessonDetail(track.getDataId());
                        } else if ("book".equals(track.getKind())) {
                            getBookDetail(track.getDataId());
                        }
                    }
                }

            }
        };
    }

    /**
     * Dismisses and drops the error dialog and zeroes lastErrorTime and the retry id and count. It
     * runs on every play start and every dialog dismissal, so retries restart with each failure.
     */
    public void resertPlayErrorSign() {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        if (mErrorDialog != null) {
            mErrorDialog = null;
        }
        lastErrorTime = 0;
        mErrorTimes[0] = 0;
        mErrorTimes[1] = 0;
    }

    public boolean isErrorShowing() {
        return mErrorDialog != null && mErrorDialog.isShowing();
    }

    /**
     * Stops playback, resets the player status and hides its notification, then clears the error
     * state.
     */
    public void resetPlay() {
        xmPlayerManager.stop();
        xmPlayerManager.resetPlayStatus();
        xmPlayerManager.setNotificationVisibility(false);
        resertPlayErrorSign();
    }

    public void release() {
        xmPlayerManager.release();
    }

    /**
     * Fetches lesson details on an io thread and handles them on the main thread; an answer for a
     * sound that is no longer current is ignored.
     */
    private void getLessonDetail(final long id) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null) {
            apiClient.getServerApi()
                    .getLessonDetail(id)
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<LessonDetailBean>>() {
                        @Override
                        public void accept(TypeWrapper<LessonDetailBean> wrapper) throws Exception {
                            LessonDetailBean lessonDetailBean = wrapper.getTypedValue();
                            Track track = (Track) xmPlayerManager.getInstance(mContext).getCurrSound();
                            if (track == null || track.getDataId() != id) {
                                return;
                            }
                            if (checkIsLessonDown(lessonDetailBean.ret, track, id)) {
                                ToastUtils.showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_error_resource_down), Toast.LENGTH_SHORT);
                                track.setHasCopyRight(false);
                                // A taken-down lesson comes with no data: it is marked and paused here.
                                if (lessonDetailBean.data == null) {
                                    track.setUpdateStatus(true);
                                    xmPlayerManager.updateTrackInPlayList(track);
                                    xmPlayerManager.pause();
                                    return;
                                }
                            } else {
                                // With ret 0, play permission follows the course access check.
                                if (lessonDetailBean.ret == 0) {
                                    if (!checkVipPermission(lessonDetailBean.data.course)) {
                                        track.setHasPlayPermission(false);
                                    } else {
                                        track.setHasPlayPermission(true);
                                    }
                                }
                            }
                            track.setUpdateStatus(true);
                            boolean bookNeedBuy = CourseAlbumActivity.needBuy;

                            // An isFree of 0 marks a paid course. A hasBrought of 0 leaves it
                            // unauthorized, and any other value authorizes it.
                            if (lessonDetailBean.data.course.isFree == 0) {
                                //付费
                                track.setFree(false);
                                track.setPaid(true);
                                if (lessonDetailBean.data.course.hasBrought == 0) {
                                    //没有买过
                                    track.setAuthorized(false);
                                } else {
                                    track.setAuthorized(true);
                                }
                            } else {
                                track.setFree(true);
                                track.setPaid(false);
                            }
                            track.setSampleDuration(lessonDetailBean.data.duration);
                            xmPlayerManager.updateTrackInPlayList(track);
                            if (!track.isHasCopyRight() || !track.isHasPlayPermission()) {
                                xmPlayerManager.pause();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // A cache wrapper that still produced a value is not treated as a
                            // failure.
                            if (throwable instanceof CachedExceptionWrapper) {
                                CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
                                if (wrapper.isCacheSuccess()) {
                                    return;
                                }
                            }
                            // An HTTP failure whose status code matches the taken-down codes
                            // marks, stores and pauses the track, as above.
                            if (throwable instanceof HttpException) {
                                HttpException httpException = (HttpException) throwable;
                                long code = httpException.code();
                                Track track = (Track) xmPlayerManager.getInstance(mContext).getCurrSound();
                                if (checkIsLessonDown(code, track, id)) {
                                    ToastUtils.showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_error_resource_down), Toast.LENGTH_SHORT);
                                    track.setHasCopyRight(false);
                                    track.setUpdateStatus(true);
                                    xmPlayerManager.updateTrackInPlayList(track);
                                    xmPlayerManager.pause();
                                }
                            }
                        }
                    });
        }
    }

    private boolean checkVipPermission(CourseBean bean) {
        return AccountHelper.canAccessCourse(null, bean);
    }

    private boolean checkVipPermission(BookBean bean) {
        return AccountHelper.canAccessBook(null, bean);
    }

    /**
     * Unlike the lesson request, this one handles the raw response. Each path ends with
     * REQUEST_RECEIVE, and a taken-down or checked result removes any pending MESSAGE_UPDATE
     * posted by onPlayStart.
     */
    private void getBookDetail(final long id) {
        ApiClient.Companion.getInstance().getServerApi()
                .getBookDetail(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Response<BookDetailBean>>() {
                    @Override
                    public void accept(Response<BookDetailBean> listResponse) throws Exception {
                        int code = listResponse.code();
                        // A non-200 status is checked against the taken-down codes and then ends
                        // the handling.
                        if (code != 200) {
                            Track track = (Track) xmPlayerManager.getInstance(mContext).getCurrSound();
                            if (checkIsBookDown(code, track, id)) {
                                ToastUtils.showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_error_resource_down), Toast.LENGTH_SHORT);
                                track.setHasCopyRight(false);
                                track.setUpdateStatus(true);
                                xmPlayerManager.updateTrackInPlayList(track);
                                xmPlayerManager.pause();
                                mDetailRequestHandler.removeMessages(MESSAGE_UPDATE);
                            }
                            mRequestStatus.set(REQUEST_RECEIVE);
                            return;
                        }
                        BookDetailBean bookDetailBean = listResponse.body();
                        Track track = (Track) xmPlayerManager.getInstance(mContext).getCurrSound();
                        if (track == null || track.getDataId() != id) {
                            mRequestStatus.set(REQUEST_RECEIVE);
                            return;
                        }
                        // Codes -2003 and -2005 in ret count as taken down; with ret 0, play
                        // permission follows the book access check.
                        if (checkIsBookDown(bookDetailBean.ret, track, id)) {
                            track.setHasCopyRight(false);
                            ToastUtils.showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_error_resource_down), Toast.LENGTH_SHORT);
                        } else {
                            if (bookDetailBean.ret == 0) {
                                if (!checkVipPermission(bookDetailBean.data)) {
                                    track.setHasPlayPermission(false);
                                } else {
                                    track.setHasPlayPermission(true);
                                }
                            }
                        }
                        track.setUpdateStatus(true);
                        xmPlayerManager.updateTrackInPlayList(track);
                        if (!track.isHasCopyRight()) {
                            xmPlayerManager.pause();
                        }
                        mDetailRequestHandler.removeMessages(MESSAGE_UPDATE);
                        mRequestStatus.set(REQUEST_RECEIVE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Track track = (Track) xmPlayerManager.getInstance(mContext).getCurrSound();
                        if (checkIsBookDown(-1, track, id)) {
                            ToastUtils.showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.text_error_resource_down), Toast.LENGTH_SHORT);
                            track.setHasCopyRight(false);
                            track.setUpdateStatus(true);
                            xmPlayerManager.updateTrackInPlayList(track);
                            xmPlayerManager.pause();
                            mDetailRequestHandler.removeMessages(MESSAGE_UPDATE);
                        }
                        mRequestStatus.set(REQUEST_RECEIVE);
                    }
                });
    }

    /**
     * Returns false for a null track or a different track, so an answer for a sound no longer
     * playing changes nothing. Otherwise it returns true only for -2002 or -2004.
     */
    private boolean checkIsLessonDown(long code, Track track, long id) {
        if (track == null || track.getDataId() != id) {
            return false;
        }
        if (code == -2002 || code == -2004) return true;
        return false;
    }

    /**
     * Same rule as for lessons, but true only for -2003 or -2005.
     */
    private boolean checkIsBookDown(long code, Track track, long id) {
        if (track == null || track.getDataId() != id) {
            return false;
        }
        if (code == -2003 || code == -2005) return true;
        return false;
    }


}
