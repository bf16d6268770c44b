/*
 * Replays a recorded class by feeding prepared signal data into a local event engine (SAEngine),
 * which drives a mock SDK context and the same chat, document, user and speak-queue view models a
 * live room would use. The online constructors build a cold pipeline: room info plus emoji, then a
 * signal-file download, then signal preparation. enterRoom subscribes to that pipeline, while the
 * offline constructors instead run an LPSDKTaskQueue of unzip, prepare and video-path tasks. Once
 * bound, the BJPlayerView reports play, pause, seek, speed and position changes back here, and
 * each is mirrored onto the engine so replayed events stay in step with the video. Presenter and
 * media streams are combined into a debounced video-on/off signal, and most live-only room
 * operations return null, false or 0, or do nothing.
 */
package com.ixtavan.player.playback.mocklive;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixtavan.baijiashilian.liveplayer.LivePlayer;
import com.ixtavan.player.playback.PBRoom;
import com.ixtavan.player.playback.bean.ExpressionBean;
import com.ixtavan.player.playback.bean.PBRoomData;
import com.ixtavan.player.playback.dataloader.FakeUnzipSignalTask;
import com.ixtavan.player.playback.dataloader.PBDataLoader;
import com.ixtavan.player.playback.dataloader.PrepareSignalTask;
import com.ixtavan.player.playback.dataloader.UnzipSignalTask;
import com.ixtavan.player.playback.util.PBUtils;
import com.ixtavan.player.sae.SAELogger;
import com.ixtavan.player.sae.SAEngine;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.context.LPSDKContext;
import com.baijiahulian.livecore.context.OnLiveRoomListener;
import com.baijiahulian.livecore.launch.LPEnterRoomNative;
import com.baijiahulian.livecore.launch.LPLaunchListener;
import com.baijiahulian.livecore.listener.OnPhoneRollCallListener;
import com.baijiahulian.livecore.manager.LPNotificationManager;
import com.baijiahulian.livecore.models.LPAnswerSheetModel;
import com.baijiahulian.livecore.models.LPCheckRecordStatusModel;
import com.baijiahulian.livecore.models.LPExpressionModel;
import com.baijiahulian.livecore.models.LPInteractionAwardModel;
import com.baijiahulian.livecore.models.LPKVModel;
import com.baijiahulian.livecore.models.LPLoginModel;
import com.baijiahulian.livecore.models.LPMediaModel;
import com.baijiahulian.livecore.models.LPSpeakInviteModel;
import com.baijiahulian.livecore.models.imodels.IAnnouncementModel;
import com.baijiahulian.livecore.models.imodels.IForbidChatModel;
import com.baijiahulian.livecore.models.imodels.IFreeCallResultModel;
import com.baijiahulian.livecore.models.imodels.IGiftModel;
import com.baijiahulian.livecore.models.imodels.ILoginConflictModel;
import com.baijiahulian.livecore.models.imodels.IUserInModel;
import com.baijiahulian.livecore.models.imodels.IUserModel;
import com.baijiahulian.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiahulian.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiahulian.livecore.utils.LPErrorPrintSubscriber;
import com.baijiahulian.livecore.utils.LPRxUtils;
import com.baijiahulian.livecore.utils.LPSDKTaskQueue;
import com.baijiahulian.livecore.viewmodels.ChatVM;
import com.baijiahulian.livecore.viewmodels.DocListVM;
import com.baijiahulian.livecore.viewmodels.OnlineUserVM;
import com.baijiahulian.livecore.viewmodels.PPTVM;
import com.baijiahulian.livecore.viewmodels.QuizVM;
import com.baijiahulian.livecore.viewmodels.ShapeVM;
import com.baijiahulian.livecore.viewmodels.SpeakQueueVM;
import com.baijiahulian.livecore.viewmodels.SurveyVM;
import com.baijiahulian.livecore.viewmodels.impl.LPChatViewModel;
import com.baijiahulian.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiahulian.livecore.viewmodels.impl.LPOnlineUsersViewModel;
import com.baijiahulian.livecore.viewmodels.impl.LPPPTViewModel;
import com.baijiahulian.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiahulian.livecore.viewmodels.impl.LPSpeakQueueViewModel;
import com.baijiahulian.livecore.wrapper.LPPlayer;
import com.baijiahulian.livecore.wrapper.LPRecorder;
import com.baijiahulian.player.BJPlayerView;
import com.baijiahulian.player.OnPlayerViewListener;
import com.baijiahulian.player.bean.SectionItem;
import com.baijiahulian.player.bean.VideoItem;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Acts as the playback room for callers, as the error listener of its own SDK context and as the
 * listener of the bound player view, so control flows in from the view and errors flow out to
 * mOnLiveRoomListener.
 */
public class PBRoomImpl implements PBRoom, OnLiveRoomListener, OnPlayerViewListener {

    /**
     * Created only on the offline path in enterRoom and stopped in innerQuitRoom.
     */
    private LPSDKTaskQueue taskQueue;
    private LPLaunchListener lpLaunchListener;

    private OnLiveRoomListener mOnLiveRoomListener;
    private BJPlayerView mPlayerView;
    private OnPlayerListener mOnPlayerListener;

    private SAEngine mSAEngine;
    private PBDataLoader mDataLoader;
    private LPSDKContext mLPSDKContext;
    private PBRoomData mRoomData;
    /**
     * Selects the enterRoom path (task queue versus enterRoomObservable), and in
     * processExpressions decides whether emoji URLs are rewritten to local files.
     */
    private boolean isOffline = false;

    /**
     * Mapped to the player's partner type in bindPlayerView: Test gives 0, Beta gives 1, anything
     * else gives 2.
     */
    private LPConstants.LPDeployType mDeployType = LPConstants.LPDeployType.Product;
    private Subscription enterRoomSubscription;
    private Subscription mediaSubscription;
    private Subscription presenterSubscription;

    /**
     * Last known videoOn flag per user id, written in onMediaPublish's map step and read in
     * onPresenterChange's main-thread subscriber, so it can be touched from more than one thread.
     */
    private Map<String, Boolean> presenterChangeMap;
    /**
     * Empty until the first presenter-change event; while empty, onMediaPublish passes media
     * events from teacher users instead of a named presenter.
     */
    private String curPresenterId = "";
    private PublishSubject<Boolean> publishSubjectOfVideoStatus;
    private int encryptType = 1;
    /**
     * Set true only when the online enter pipeline delivers its result; until then onSeekComplete
     * stores seek positions in videoStartPos so they can be replayed afterwards.
     */
    private boolean isMockServerInit = false;
    private int videoStartPos = 0;
    /**
     * Set when the video finishes and cleared on the next onPlay, which resets the engine before
     * playback resumes.
     */
    private boolean isPlayCompleted = false;
    private List<String> mBackPicHosts;
    private String mDefaultPicHost;


    private File mCacheDir;
    private File playbackDir;

    private ChatVM mChatVM;
    private OnlineUserVM mOnlineUsersViewModel;
    private DocListVM mDocListVM;
    private LPSpeakQueueViewModel mSpeakQueueVM;

    /**
     * Both the room-info and emoji streams try to report launch step 1; this flag lets only the
     * first of them do it.
     */
    private boolean hasLaunchStepCallback;
    /**
     * Cold pipeline built by the online constructor; nothing is loaded or downloaded until
     * enterRoom subscribes to it.
     */
    private Observable<PBRoomData> enterRoomObservable;

    /**
     * Online constructor: wires the engine and mock SDK context, picks a cache directory and
     * assembles enterRoomObservable without starting it.
     */
    public PBRoomImpl(Context context, long roomId, long sessionId, String box, LPConstants.LPDeployType lpDeployType, int encryptType) {
        innerQuitRoom();    // 之前的房间依然存活，清理下
        mDeployType = lpDeployType;
        isOffline = false;

        mSAEngine = new SAEngine();
        SAELogger.setEnable(false);
        // The mock context is fed by mSAEngine, and its errors come back to onError(LPError),
        // which forwards them to mOnLiveRoomListener.
        mLPSDKContext = new PBSDKContextImpl(context, mSAEngine);
        mLPSDKContext.setErrorListener(this);

        mDataLoader = new PBDataLoader(box, encryptType);
        mDataLoader.setUaString(PBUtils.getUAString(context));
        presenterChangeMap = new ConcurrentHashMap<>();

        // Internal files dir by default, replaced by the external pictures dir whenever external
        // storage is mounted.
        mCacheDir = context.getFilesDir();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mCacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        this.encryptType = encryptType;
        // Signal files are downloaded here, and innerQuitRoom deletes this directory again.
        playbackDir = new File(mCacheDir + File.separator + "baijiacloud");
        playbackDir.mkdirs();
        // Created now but run only in the last flatMap step, after the signal file has been
        // downloaded.
        final PrepareSignalTask task = new PrepareSignalTask(mSAEngine, playbackDir + File.separator, roomId);
        hasLaunchStepCallback = false;
        // View models must exist before the pipeline runs because the zip step below calls
        // getChatVM().setExpressions.
        startVM();
        // zip waits for one room-info result and one emoji result and combines each pair; if
        // either stream fails, the whole pipeline fails and enterRoom's onError reports it.
        enterRoomObservable = Observable.zip(
                mDataLoader.getLoadRoomInfoObservable(String.valueOf(roomId), sessionId, box, lpDeployType.getType())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<PBRoomData>() {
                            @Override
                            public void call(PBRoomData pbRoomData) {
                                if (!hasLaunchStepCallback) {
                                    lpLaunchListener.onLaunchSteps(1, 4);
                                    hasLaunchStepCallback = true;
                                }
                                if (pbRoomData.partnerConfig != null) {
                                    mBackPicHosts = pbRoomData.partnerConfig.cdnHostFallbacks;
                                    mDefaultPicHost = pbRoomData.partnerConfig.cdnHostDefault;
                                }
                                // Only acts if a player view has already been bound; autoplay is
                                // switched off here and switched back on in enterRoom's subscriber
                                // once the signal is prepared.
                                if (mPlayerView != null && mPlayerView.getPlayerPresenter() != null) {
                                    mPlayerView.setAutoPlay(false);
                                    mPlayerView.setUserOrigin(1);
                                    mPlayerView.getPlayerPresenter().videoItemLoaded(pbRoomData, box);
                                }
                            }
                        }),
                mDataLoader.getEmojiInfoObservable(lpDeployType.getType(), String.valueOf(roomId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<ExpressionBean>() {
                            @Override
                            public void call(ExpressionBean pbExpressionBean) {
                                if (!hasLaunchStepCallback) {
                                    lpLaunchListener.onLaunchSteps(1, 4);
                                    hasLaunchStepCallback = true;
                                }
                            }
                        }),
                new Func2<PBRoomData, ExpressionBean, PBRoomData>() {
                    @Override
                    public PBRoomData call(PBRoomData pbRoomData, ExpressionBean pbExpressionBean) {
                        lpLaunchListener.onLaunchSteps(2, 4);
                        // When emoji data is missing, the chat view model still receives an empty
                        // list rather than nothing.
                        if (pbRoomData != null && pbExpressionBean != null
                                && pbExpressionBean.data != null) {
                            getChatVM().setExpressions(pbExpressionBean.data.expression);
                        } else {
                            getChatVM().setExpressions(new ArrayList<LPExpressionModel>());
                        }
                        return pbRoomData;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<PBRoomData, Observable<File>>() {
                    @Override
                    public Observable<File> call(final PBRoomData pbRoomData) {
                        // Downloads the "all" signal URL into playbackDir, then records the local
                        // file and publishes pbRoomData into mRoomData, which the next step reads.
                        return mDataLoader.getDownloadSignalFileObservable
                                (pbRoomData.signal.all.url, playbackDir)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new Action1<File>() {
                                    @Override
                                    public void call(File file) {
                                        lpLaunchListener.onLaunchSteps(3, 4);
                                        pbRoomData.signal.all.localFile = file;
                                        PBRoomImpl.this.mRoomData = pbRoomData;
                                    }
                                });
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<File, Observable<PBRoomData>>() {
                    @Override
                    public Observable<PBRoomData> call(File file) {
                        // The prepare task takes mRoomData (set in the previous doOnNext) rather
                        // than the file argument, so that assignment must happen first.
                        return task.getPrepareSignalTaskObserver(mRoomData);
                    }
                });
    }

    /**
     * Offline constructor for a local video file and a signal file that needs no unzipping; the
     * work runs as three queued tasks in the array's order.
     */
    @Deprecated
    public PBRoomImpl(Context context, long roomId, LPConstants.LPDeployType lpDeployType, File videoFile, String signalFile) {
        innerQuitRoom();    // 之前的房间依然存活，清理下
        mDeployType = lpDeployType;
        isOffline = true;

        mSAEngine = new SAEngine();
        SAELogger.setEnable(false);
        mLPSDKContext = new PBSDKContextImpl(context, mSAEngine);
        mLPSDKContext.setErrorListener(this);
        presenterChangeMap = new ConcurrentHashMap<>();

        mCacheDir = context.getFilesDir();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mCacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // Order matters: OfflineVideoTaskItem casts the previous task's result to PBRoomData, so
        // it has to follow PrepareSignalTask.
        taskItems = new LPSDKTaskQueue.TaskItem[]{
                new FakeUnzipSignalTask(signalFile),
                new PrepareSignalTask(mSAEngine, mCacheDir + File.separator + "baijiacloud" + File.separator, roomId),
                new OfflineVideoTaskItem(videoFile.getAbsolutePath())
        };
    }

    /**
     * Offline constructor that unzips a signal archive into baijiacloud/playback under the cache
     * dir and plays the given video path or URL.
     */
    public PBRoomImpl(Context context, long roomId, LPConstants.LPDeployType lpDeployType, final String videoUrl, String zipFileUrl) {
        innerQuitRoom();
        mDeployType = lpDeployType;
        isOffline = true;

        mSAEngine = new SAEngine();
        SAELogger.setEnable(false);
        mLPSDKContext = new PBSDKContextImpl(context, mSAEngine);
        mLPSDKContext.setErrorListener(this);
        presenterChangeMap = new ConcurrentHashMap<>();

        mCacheDir = context.getFilesDir();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mCacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        taskItems = new LPSDKTaskQueue.TaskItem[]{
                new UnzipSignalTask(zipFileUrl, new File(mCacheDir, "baijiacloud/playback/")),
                new PrepareSignalTask(mSAEngine, mCacheDir + File.separator + "baijiacloud" + File.separator, roomId),
                new OfflineVideoTaskItem(videoUrl)
        };
    }

    /**
     * Filled only by the offline constructors and consumed by enterRoom when isOffline is true.
     */
    private LPSDKTaskQueue.TaskItem<PBRoomData>[] taskItems;

    /**
     * Defaults encryptType to 1 and then, through the next constructor, sessionId to -1.
     */
    public PBRoomImpl(Context context, long roomId, String box, LPConstants.LPDeployType deployType) {
        this(context, roomId, box, deployType, 1);
    }

    public PBRoomImpl(Context context, long roomId, String box, LPConstants.LPDeployType deployType, int encryptType) {
        this(context, roomId, -1, box, deployType, encryptType);
    }

    public PBRoomImpl(Context context, long roomId, long sessionId, final String box, LPConstants.LPDeployType deployType) {
        this(context, roomId, sessionId, box, deployType, 1);
    }

    /**
     * Starts loading the room; the launch listener gets step callbacks, then either
     * onLaunchSuccess or onLaunchError.
     */
    @Override
    public void enterRoom(LPLaunchListener launchListener) {
        if (isOffline) {
            // The queue's own listener receives launchListener directly, so the offline path does
            // not depend on the lpLaunchListener field.
            taskQueue = new LPSDKTaskQueue(new LaunchTaskQueueListener(launchListener));
            for (LPSDKTaskQueue.TaskItem<PBRoomData> taskItem : taskItems) {
                taskQueue.addTaskItem(taskItem);
            }
            taskQueue.start();
        } else {
            // first() takes a single prepared PBRoomData and completes, so later emissions are
            // ignored.
            enterRoomSubscription = enterRoomObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .first()
                    .subscribe(new Subscriber<PBRoomData>() {
                        @Override
                        public void onNext(PBRoomData pbRoomData) {
                            isMockServerInit = true;
                            lpLaunchListener.onLaunchSteps(4, 4);
                            // PBRoomData is passed as a VideoItem here; the video is auto-started
                            // only when there is no front video and no front image ad.
                            if (mPlayerView != null && !hasFrontAd(pbRoomData)) {
                                mPlayerView.setAutoPlay(true);
                                mPlayerView.start();
                            }
                            // Replays a seek the player reported before the engine was ready; for
                            // example, a seek to 30000 before init is applied now through
                            // seekTo(30000).
                            if (videoStartPos > 0) {
                                seekTo(videoStartPos);
                            }
                            if (lpLaunchListener != null) {
                                lpLaunchListener.onLaunchSuccess(PBRoomImpl.this);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                            lpLaunchListener.onLaunchError(PBUtils.convertException(throwable));
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
        }
        // The online callbacks read this field when they run on the main thread, after the
        // asynchronous loading started above.
        this.lpLaunchListener = launchListener;
    }

    /**
     * A null view is ignored; otherwise the view is reset, configured with the deploy-based
     * partner type and encryptType, and this room becomes its listener.
     */
    @Override
    public void bindPlayerView(BJPlayerView playerView) {
        if (playerView == null) {
            return;
        }
        mPlayerView = playerView;
        // Default 2 covers Product and any other deploy type not matched below.
        int partnerType = 2;
        switch (mDeployType) {
            case Test:
                partnerType = 0;
                break;
            case Beta:
                partnerType = 1;
                break;
            default:
                break;
        }
        mPlayerView.resetStatus();
        mPlayerView.initPartner(0, partnerType, encryptType);
        mPlayerView.setOnPlayerViewListener(this);
    }

    /**
     * play, pause, seekTo and speedUp steer only the event engine; the video itself is driven by
     * the player view, which reports back through the OnPlayerViewListener methods.
     */
    @Override
    public void play() {
        mSAEngine.start();
    }

    @Override
    public void pause() {
        mSAEngine.pause();
    }

    @Override
    public boolean isPlaying() {
        if (mPlayerView == null) {
            return false;
        }
        return mPlayerView.isPlaying();
    }

    @Override
    public void seekTo(int position) {
        mSAEngine.seekTo(position);
    }

    @Override
    public void speedUp(float rate) {
        mSAEngine.speedUp(rate);
    }

    /**
     * Null until the online download step or the offline video task has stored mRoomData.
     */
    @Override
    public String getAudioUrl() {
        return mRoomData == null ? null : mRoomData.audioUrl;
    }

    @Override
    public String getVideoUrl() {
        if (mPlayerView == null) {
            return null;
        }
        return mPlayerView.getVideoPath();
    }

    @Override
    public String getPackageSignalFile() {
        if (mRoomData == null || mRoomData.packageSignal == null) {
            return null;
        }
        return mRoomData.packageSignal.packageUrl;
    }

    @Override
    public void setOnPlayerListener(OnPlayerListener listener) {
        mOnPlayerListener = listener;
    }

    /**
     * The subject is created lazily on the first call, and media or presenter events produced
     * before that are dropped because both producers skip a null subject.
     */
    @Override
    public Observable<Boolean> getObservableOfVideoStatus() {
        if (publishSubjectOfVideoStatus == null) {
            publishSubjectOfVideoStatus = PublishSubject.create();
        }
        // Each call wraps the same subject in a fresh 500 ms debounce; for example, true at 0 ms
        // and false at 300 ms yield only false, at about 800 ms.
        return publishSubjectOfVideoStatus.debounce(500L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setMessageModeTAOnly(boolean isMessageModeTAOnly) {
        if (mSAEngine != null) {
            mSAEngine.setMessageRetrieveModeTAOnly(isMessageModeTAOnly);
        }
    }

    @Override
    public String getVideoTokenWhenInvalid() {
        // 回放不支持换token
        return "";
    }

    @Override
    public void switchRoom(LPLaunchListener listener) {
        // 回放不应该有这个需求
    }

    /**
     * Merges first-time and repeated media publishes, records every user's videoOn in
     * presenterChangeMap, and forwards only the status of the current presenter (or of a teacher
     * while no presenter is known).
     */
    private void onMediaPublish() {
        mediaSubscription = mLPSDKContext.getMediaVM()
                .getMediaPublishSubject()
                .mergeWith(mLPSDKContext.getMediaVM().getMediaRepublishSubject())
                .map(new Func1<LPMediaModel, LPMediaModel>() {
                    @Override
                    public LPMediaModel call(LPMediaModel lpMediaModel) {
                        presenterChangeMap.put(lpMediaModel.getUser().getUserId(), lpMediaModel.videoOn);
                        return lpMediaModel;
                    }
                })
                .filter(new Func1<LPMediaModel, Boolean>() {
                    @Override
                    public Boolean call(LPMediaModel lpMediaModel) {
                        // && binds tighter than ||; example: with curPresenterId "" a teacher's
                        // event passes, with "42" only user "42" passes, and user "7" is recorded
                        // in the map but dropped here.
                        return TextUtils.isEmpty(curPresenterId) && lpMediaModel.getUser().getType()
                                == LPConstants.LPUserType.Teacher || curPresenterId.equals(lpMediaModel.getUser().getUserId());
                    }
                })
                .debounce(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LPErrorPrintSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel lpMediaModel) {
                        if (publishSubjectOfVideoStatus != null) {
                            publishSubjectOfVideoStatus.onNext(lpMediaModel.videoOn);
                        }
                    }
                });
    }

    /**
     * Reacts to presenter switches by re-emitting the stored videoOn of the new presenter.
     */
    private void onPresenterChange() {
        presenterSubscription = getSpeakQueueVM().getObservableOfPresenterChange()
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String presenterId) {
                        // Updated for every id, even one that then fails the filter, so
                        // onMediaPublish starts tracking the new presenter immediately.
                        curPresenterId = presenterId;
                        // A presenter whose media state was never seen is dropped here, because
                        // there would be no flag to report.
                        return presenterChangeMap.containsKey(presenterId);
                    }
                })
                .debounce(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LPErrorPrintSubscriber<String>() {
                    @Override
                    public void call(String presenterId) {
                        // Reads by curPresenterId rather than the debounced argument, so it uses
                        // the newest presenter even if it changed during the 200 ms window.
                        Boolean videoOn = presenterChangeMap.get(curPresenterId);
                        if (publishSubjectOfVideoStatus != null && videoOn != null) {
                            publishSubjectOfVideoStatus.onNext(videoOn);
                        }
                    }
                });
    }

    @Override
    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        mOnLiveRoomListener = listener;
    }

    /**
     * Playback has no recorder or live player; both getters throw instead of returning null.
     */
    @Override
    public LPRecorder getRecorder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public LPPlayer getPlayer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IUserModel getCurrentUser() {
        return mLPSDKContext.getCurrentUser();
    }

    @Override
    public IUserModel getTeacherUser() {
        return mLPSDKContext.getTeacherUser();
    }

    /**
     * Created and started on first use, then shared; getOnlineUserVM and startVM also create it
     * through this getter.
     */
    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        if (mSpeakQueueVM == null) {
            mSpeakQueueVM = new LPSpeakQueueViewModel(mLPSDKContext, mLPSDKContext.getMediaVM());
            mSpeakQueueVM.start();
        }
        return mSpeakQueueVM;
    }

    @Override
    public SurveyVM getSurveyVM() {
        return null;
    }

    @Override
    public ChatVM getChatVM() {
        // Lazily created; the online zip step and the offline queue completion both set
        // expressions on this same instance.
        if (mChatVM == null) {
            mChatVM = new LPChatViewModel(mLPSDKContext);
        }
        return mChatVM;
    }

    @Override
    public QuizVM getQuizVM() {
        return null;
    }

    @Override
    public DocListVM getDocListVM() {
        if (mDocListVM == null) {
            mDocListVM = new LPDocListViewModel(mLPSDKContext);
        }
        return mDocListVM;
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        // Needs the speak-queue view model, which this call creates first if it does not exist
        // yet.
        if (mOnlineUsersViewModel == null) {
            mOnlineUsersViewModel = new LPOnlineUsersViewModel(mLPSDKContext, mLPSDKContext.getGlobalVM(),
                    getSpeakQueueVM());
        }
        return mOnlineUsersViewModel;
    }

    @Override
    public LPNotificationManager getNotificationManager() {
        return mLPSDKContext.getNotificationManager();
    }

    /**
     * Room metadata and live-only state have no playback source, so these getters return fixed
     * null, 0 or false values.
     */
    @Override
    public LPConstants.LPMediaType getRoomMediaType() {
        return null;
    }

    @Override
    public LPConstants.LPRoomType getRoomType() {
        return null;
    }

    @Override
    public long getRoomId() {
        return 0L;
    }

    @Override
    public String getRoomTitle() {
        return null;
    }

    @Override
    public boolean isTeacherOrAssistant() {
        return false;
    }

    @Override
    public boolean isGroupTeacherOrAssistant() {
        return false;
    }

    @Override
    public boolean isLiveRoom() {
        return false;
    }

    @Override
    public boolean getForbidStatus() {
        return false;
    }

    @Override
    public Observable<LPKVModel> getObservableOfBroadcastCache() {
        return null;
    }

    /**
     * Each call builds a new view model but shares the single document-list view model with every
     * other caller.
     */
    @Override
    public PPTVM newPPTVM(PPTVM.LPPPTFragmentInterface fragmentInterface) {
        return new LPPPTViewModel(fragmentInterface, mLPSDKContext, getDocListVM());
    }

    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener shapeReceiverListener) {
        return new LPShapeViewModel(mLPSDKContext, getDocListVM(), shapeReceiverListener);
    }

    @Override
    public boolean isClassStarted() {
        return false;
    }

    @Override
    public int getGroupId() {
        return 0;
    }

    /**
     * Besides the shared cleanup, destroys and releases the bound player view and resets seek
     * state so a stale start position is not replayed.
     */
    @Override
    public void quitRoom() {
        innerQuitRoom();
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
        isMockServerInit = false;
        videoStartPos = 0;
    }

    /**
     * Stops offline tasks, deletes downloaded signal files, destroys view models, the mock context
     * and the engine, drops listeners and cancels the three subscriptions.
     */
    private void innerQuitRoom() {
        if (taskQueue != null) {
            taskQueue.stop();
        }
        // A failed deletion is only printed, so the remaining cleanup still runs.
        try {
            if (playbackDir != null) {
                PBUtils.deleteFile(playbackDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mChatVM != null)
            mChatVM.destroy();
        if (mDocListVM != null)
            mDocListVM.destroy();
        if (mOnlineUsersViewModel != null)
            mOnlineUsersViewModel.destroy();
        if (mSpeakQueueVM != null)
            mSpeakQueueVM.destroy();
        if (mLPSDKContext != null) {
            mLPSDKContext.onDestroy();
        }
        if (mSAEngine != null) {
            mSAEngine.destroy();
        }
        if (lpLaunchListener != null) {
            lpLaunchListener = null;
        }
        if (mOnPlayerListener != null) {
            mOnPlayerListener = null;
        }
        LPRxUtils.unSubscribe(enterRoomSubscription);
        LPRxUtils.unSubscribe(mediaSubscription);
        LPRxUtils.unSubscribe(presenterSubscription);
    }

    /**
     * The receive model is returned as is, typed as IGiftModel.
     */
    @Override
    public Observable<IGiftModel> getObservableOfGift() {
        return mLPSDKContext.getRoomServer().getObservableOfGiftReceive()
                .map(new Func1<LPResRoomGiftReceiveModel, IGiftModel>() {
                    @Override
                    public IGiftModel call(LPResRoomGiftReceiveModel lpResRoomGiftReceiveModel) {
                        return lpResRoomGiftReceiveModel;
                    }
                });
    }

    @Override
    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        return mLPSDKContext.getGlobalVM().getObservableOfCloudRecordStatus();
    }

    @Override
    public Observable<Boolean> getObservableOfForbidAllChatStatus() {
        return mLPSDKContext.getGlobalVM().getObservableOfForbidAllChatStatus();
    }

    @Override
    public Observable<Boolean> getObservableOfShareDesktop() {
        return null;
    }

    @Override
    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        // Consecutive notices with equal content and equal link are suppressed; for example,
        // re-sending the same text and link emits nothing, while changing only the link emits
        // again.
        return mLPSDKContext.getRoomServer().getObservableOfNoticeChange()
                .distinctUntilChanged(new Func2<LPResRoomNoticeModel, LPResRoomNoticeModel, Boolean>() {
                    @Override
                    public Boolean call(LPResRoomNoticeModel previousNotice, LPResRoomNoticeModel currentNotice) {
                        return previousNotice.getContent().equals(currentNotice.getContent())
                                && previousNotice.getLink().equals(currentNotice.getLink());
                    }
                })
                .map(new Func1<LPResRoomNoticeModel, IAnnouncementModel>() {
                    @Override
                    public IAnnouncementModel call(LPResRoomNoticeModel lpResRoomNoticeModel) {
                        return lpResRoomNoticeModel;
                    }
                });
    }

    @Override
    public void requestAnnouncement() {
        mLPSDKContext.getRoomServer().requestNotice();
    }

    @Override
    public Observable<IForbidChatModel> getObservableOfForbidChat() {
        // Forbid events are delivered on the main thread; the model is passed through typed as
        // IForbidChatModel.
        return mLPSDKContext.getGlobalVM().getPublishSubjectForbidChatUser()
                .map(new Func1<LPRoomForbidChatModel, IForbidChatModel>() {
                    @Override
                    public IForbidChatModel call(LPRoomForbidChatModel lpRoomForbidChatModel) {
                        return lpRoomForbidChatModel;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> getObservableOfIsSelfChatForbid() {
        return mLPSDKContext.getGlobalVM().getPublishSubjectForbidChatSelf()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<LPKVModel> getObservableOfBroadcast() {
        return mLPSDKContext.getGlobalVM().getPublishSubjectForBroadcastRev();
    }

    @Override
    public boolean isPlayBackOffline() {
        return isOffline;
    }

    /**
     * Requires mRoomData, which exists only after the signal download or the offline video task
     * has finished.
     */
    @Override
    public HashMap<String, String> tryLocalPPTFile() {
        return mRoomData.pptFiles;
    }

    @Override
    public Observable<Boolean> getObservableOfPlayMedia() {
        return mLPSDKContext.getGlobalVM().getObservableOfPlayMedia();
    }

    @Override
    public Observable<LPResRoomDebugModel> getObservableOfDebug() {
        return null;
    }

    @Override
    public String getAnimPPTToken() {
        return null;
    }

    @Override
    public Observable<Boolean> getObservableOfForbidAllAudioStatus() {
        return null;
    }

    @Override
    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return null;
    }

    @Override
    public Observable<Void> getObservableOfReconnected() {
        return null;
    }

    @Override
    public boolean getAutoOpenCameraStatus() {
        return false;
    }


    @Override
    public Observable<LPAnswerSheetModel> getObservableOfAnswerSheetStart() {
        return null;
    }

    @Override
    public Observable<Boolean> getObservableOfAnswerSheetEnd() {
        return null;
    }

    @Override
    public Observable<LPInteractionAwardModel> getObservableOfAward() {
        return null;
    }

    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        return null;
    }

    @Override
    public BehaviorSubject<String> getObservableOfJSNotifier() {
        return null;
    }

    @Override
    public List<String> getBackupPicHosts() {
        return mBackPicHosts;
    }

    @Override
    public String getDefaultPicHost() {
        return mDefaultPicHost;
    }

    @Override
    public LivePlayer getLivePlayer() {
        return null;
    }

    @Override
    public boolean getCloudRecordStatus() {
        return false;
    }

    @Override
    public int getAutoStartCloudRecordStatus() {
        return 0;
    }

    @Override
    public boolean getForbidAllAudioStatus() {
        return false;
    }

    @Override
    public boolean getForbidRaiseHandStatus() {
        return false;
    }

    @Override
    public PublishSubject<String> getPublishSubjectOfDebugVideo() {
        return null;
    }

    @Override
    public void sendJSCommonRoomRequest(String methodType) {
        // 回放不发该请求
    }

    @Override
    public LPResRoomLoginModel getJSInfoRS() {
        return null;
    }

    @Override
    public LPLoginModel getJSInfoMS() {
        return null;
    }

    @Override
    public IUserModel getPresenterUser() {
        return null;
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return null;
    }

    @Override
    public Observable<IFreeCallResultModel> requestFreeCall() {
        // Maps each code-only response from the room server to IFreeCallResultModel.
        return mLPSDKContext.getRoomServer().getObservableOfCallService().map(new Func1<LPResRoomCodeOnlyModel, IFreeCallResultModel>() {
            @Override
            public IFreeCallResultModel call(LPResRoomCodeOnlyModel lpResRoomCodeOnlyModel) {
                return lpResRoomCodeOnlyModel;
            }
        });
    }

    @Override
    public Observable<IUserInModel> getObservableOfUserIn() {
        return mLPSDKContext.getGlobalVM().getPublishSubjectUserIn().map(new Func1<LPResRoomUserInModel, IUserInModel>() {
            @Override
            public IUserInModel call(LPResRoomUserInModel lpResRoomUserInModel) {
                return lpResRoomUserInModel;
            }
        });
    }

    @Override
    public Observable<String> getObservableOfUserOut() {
        // Callers receive only the leaving user's id, not the full model.
        return mLPSDKContext.getGlobalVM().getPublishSubjectUserOut().map(new Func1<LPResRoomUserOutModel, String>() {
            @Override
            public String call(LPResRoomUserOutModel lpResRoomUserOutModel) {
                return lpResRoomUserOutModel.userId;
            }
        });
    }

    @Override
    public Observable<Integer> getObservableOfUserNumberChange() {
        return mLPSDKContext.getGlobalVM().getPublishSubjectUserCount();
    }

    @Override
    public Observable<Void> getObservableOfClassSwitch() {
        return mLPSDKContext.getGlobalVM().getPublishSubjectClassSwitch();
    }

    @Override
    public Observable<Void> getObservableOfClassStart() {
        // Class start and end are reduced to payload-free Void signals that carry null.
        return mLPSDKContext.getRoomServer().getObservableOfClassStart().map(new Func1<LPResRoomClassStartModel, Void>() {
            @Override
            public Void call(LPResRoomClassStartModel lpResRoomClassStartModel) {
                return null;
            }
        });
    }

    @Override
    public Observable<Void> getObservableOfClassEnd() {
        return mLPSDKContext.getRoomServer().getObservableOfClassEnd().map(new Func1<LPResRoomClassEndModel, Void>() {
            @Override
            public Void call(LPResRoomClassEndModel lpResRoomClassEndModel) {
                return null;
            }
        });
    }

    @Override
    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        // The doOnNext step has no effect; the model is passed through typed as
        // ILoginConflictModel.
        return mLPSDKContext.getRoomServer().getObservableOfLoginConfict().doOnNext(new Action1<LPResRoomLoginConflictModel>() {
            @Override
            public void call(LPResRoomLoginConflictModel lpResRoomLoginConflictModel) {

            }
        }).map(new Func1<LPResRoomLoginConflictModel, ILoginConflictModel>() {
            @Override
            public ILoginConflictModel call(LPResRoomLoginConflictModel lpResRoomLoginConflictModel) {
                return lpResRoomLoginConflictModel;
            }
        });
    }

    /**
     * Errors from the mock SDK context are forwarded only when a room listener is set; otherwise
     * they are dropped.
     */
    @Override
    public void onError(LPError lpError) {
        if (mOnLiveRoomListener != null) {
            mOnLiveRoomListener.onError(lpError);
        }
    }

    /**
     * Each player callback updates the engine first and then notifies mOnPlayerListener if one is
     * set.
     */
    @Override
    public void onPause(BJPlayerView pbPlayerView) {
        mSAEngine.pause();
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onPause(pbPlayerView);
        }
    }

    @Override
    public void onPlay(BJPlayerView pbPlayerView) {
        // After a finished video, the engine gets seekTo(-1) once before playback resumes;
        // clearing the flag keeps later plays from repeating it.
        if (isPlayCompleted) {
            mSAEngine.seekTo(-1);
            isPlayCompleted = false;
        }
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onPlay(pbPlayerView);
        }
    }

    @Override
    public void onError(BJPlayerView pbPlayerView, int errorId) {
        mSAEngine.pause();
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onError(pbPlayerView, errorId);
        }
    }

    @Override
    public void onUpdatePosition(BJPlayerView pbPlayerView, int currentPosition) {
        // The current video position is what advances the replayed events, so this call keeps
        // chat, documents and shapes aligned with the picture.
        mSAEngine.updatePosition(currentPosition);
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onUpdatePosition(pbPlayerView, currentPosition);
        }
    }

    @Override
    public void onSeekComplete(BJPlayerView pbPlayerView, int seekPosition) {
        // Before the engine is initialised, the last seek is remembered, and enterRoom's
        // subscriber applies it again once loading completes.
        if (!isMockServerInit) {
            videoStartPos = seekPosition;
        }
        seekTo(seekPosition);
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onSeekComplete(pbPlayerView, seekPosition);
        }
    }

    @Override
    public void onSpeedUp(BJPlayerView bjPlayerView, float rate) {
        speedUp(rate);
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onSpeedUp(bjPlayerView, rate);
        }
    }

    @Override
    public void onVideoDefinition(BJPlayerView bjPlayerView, int media_hd) {
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onVideoDefinition(bjPlayerView, media_hd);
        }
    }

    @Override
    public void onPlayCompleted(BJPlayerView bjPlayerView, VideoItem item, SectionItem sectionItem) {
        // The engine is paused so no more replayed events fire after the video ends.
        mSAEngine.pause();
        isPlayCompleted = true;
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onPlayCompleted(bjPlayerView, item, sectionItem);
        }
    }

    @Override
    public void onVideoPrepared(BJPlayerView pbPlayerView) {
        if (mOnPlayerListener != null) {
            // The listener hears about video info (the view's duration with a null error) before
            // the prepared callback.
            mOnPlayerListener.onVideoInfoInitialized(pbPlayerView, pbPlayerView.getDuration(), null);
        }
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onVideoPrepared(pbPlayerView);
        }
    }

    @Override
    public void onVideoInfoInitialized(BJPlayerView bjPlayerView, HttpException e) {

    }

    @Override
    public void onCaton(BJPlayerView bjPlayerView) {

    }

    @Override
    public void forbidChat(IUserModel iUserModel, long l) {

    }

    @Override
    @Nullable
    public LPError requestBroadcastCache(String key) {
        return null;
    }

    @Override
    @Nullable
    public LPError sendBroadcast(String key, Object value, boolean save) {
        return null;
    }

    @Override
    public void sendSpeakInvite(int speakType) {

    }

    @Override
    public void requestClassStart() {

    }

    @Override
    public void requestClassEnd() {

    }

    @Override
    public void requestForbidAllAudio(boolean isForbidden) {

    }

    @Override
    public void requestForbidRaiseHand(boolean isForbidden) {

    }

    @Override
    public void requestForbidAllChat(boolean isForbidden) {

    }

    @Override
    public void requestCloudRecord(boolean isRecordStart) {

    }

    @Override
    public boolean submitAnswerSheet(List<String> answer) {
        return false;
    }

    @Override
    public void changeRoomAnnouncement(String announcement, String link) {

    }

    @Override
    public void requestAward(String webToken, HashMap<String, Integer> awardInfo) {

    }

    @Override
    public void sendGift(float count, int itemId) {

    }

    @Override
    public String getCustomerSupportDefaultExceptionMessage() {
        return null;
    }

    @Override
    public Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed() {
        return null;
    }

    @Override
    public void setOnRollCallListener(OnPhoneRollCallListener onRollCallListener) {

    }

    @Override
    public boolean isQuit() {
        return false;
    }

    /**
     * Bridges task-queue progress to a launch listener, numbering steps from 1 and stopping at the
     * first failed task.
     */
    private class LaunchTaskQueueListener implements LPSDKTaskQueue.LPTaskQueueListener {
        int stepIndex = 0;
        LPLaunchListener launchListener;

        private LaunchTaskQueueListener(LPLaunchListener listener) {
            launchListener = listener;
        }

        @Override
        public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {
            // View models are started here because the offline constructors do not call startVM;
            // incrementing makes the first finished task report step 1.
            startVM();
            stepIndex++;
        }

        @Override
        public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue sdkTaskQueue, LPSDKTaskQueue.TaskItem taskItem) {
            // Example with three tasks and no errors: steps 1/3, 2/3 and 3/3; a failing task
            // instead reports onLaunchError.
            if (taskItem.getError() != null) {
                if (launchListener != null) {
                    launchListener.onLaunchError(taskItem.getError());
                }
            } else {
                if (launchListener != null) {
                    launchListener.onLaunchSteps(stepIndex, sdkTaskQueue.getTaskCount());
                    stepIndex++;
                }
            }
            // Returning true pauses the queue, so tasks after a failed one do not run.
            return taskItem.getError() != null;
        }

        @Override
        public void onTaskQueueFinished(LPSDKTaskQueue sdkTaskQueue) {
            // Success work runs only for the Completed state; any other finishing state leaves the
            // launch listener without a success callback.
            if (sdkTaskQueue.getState() == LPSDKTaskQueue.TaskQueueState.Completed) {
                if (mPlayerView != null && mPlayerView.getPlayerPresenter() != null) {
                    mPlayerView.setUserOrigin(1);
                    // Offline playback sets the local path and calls playVideo(false), while other
                    // cases hand mRoomData to the presenter.
                    if (isOffline) {
                        mPlayerView.setVideoPath(mRoomData.offlineVideoPath);
                        mPlayerView.playVideo(false);
                    } else {
                        mPlayerView.getPlayerPresenter().videoItemLoaded(mRoomData);
                    }
                }
                if (mRoomData != null && isOffline) {
                    // Offline rooms get their emoji from the local expression signal file, since
                    // they do not run the online emoji request.
                    getChatVM().setExpressions(processExpressions(mRoomData));
                }
                if (launchListener != null) {
                    launchListener.onLaunchSuccess(PBRoomImpl.this);
                }
            }
        }
    }

    /**
     * Last offline task: attaches the video path to the prepared room data and publishes it as
     * mRoomData and as the queue's result.
     */
    private class OfflineVideoTaskItem extends LPSDKTaskQueue.TaskItem<PBRoomData> {
        private String videoPath;

        OfflineVideoTaskItem(String videoPath) {
            super(null);
            this.videoPath = videoPath;
        }

        @Override
        public void run() {
            // Relies on the preceding task producing a PBRoomData; any other result type would
            // fail the cast.
            PBRoomData prepareSignalResult = (PBRoomData) getPreviousTaskItem().getResult();
            prepareSignalResult.offlineVideoPath = videoPath;
            mRoomData = prepareSignalResult;
            setResult(prepareSignalResult);
        }
    }

    /**
     * Returns an empty list when there is no expression signal or its file reads as empty;
     * otherwise parses it with Gson.
     */
    private List<LPExpressionModel> processExpressions(PBRoomData data) {
        List<LPExpressionModel> expressions = new ArrayList<>();
        if (data.signal.expression == null) {
            return expressions;
        }

        File jsonSignal = data.signal.expression.localFile;
        String jsonString = getJsonFileAsString(jsonSignal);

        if (TextUtils.isEmpty(jsonString)) {
            return expressions;
        }

        ExpressionBean expressionBean = new Gson().fromJson(jsonString, ExpressionBean.class);
        expressions = expressionBean.data.expression;

        if (isOffline) {
            String preUrl = data.signal.expressionDir.localFile + File.separator;
            for (LPExpressionModel expression : expressions) {
                String url = expression.url;
                if (url.length() > 3) {
                    String tail = url.substring(url.length() - 4);
                    expression.url = "file:" + File.separator + File.separator + preUrl + expression.key + tail;
                }

            }
        }

        return expressions;
    }

    /**
     * Joins lines without line breaks, which JSON parsing tolerates; a null file gives an empty
     * string, and a missing file is printed and yields whatever was read so far.
     */
    private String getJsonFileAsString(File file) {
        if (null == file) {
            return "";
        }

        StringBuilder json = new StringBuilder();
        Scanner scanner = null;
        try {
            scanner = new Scanner(file, "utf-8");

            while (scanner.hasNextLine()) {
                json.append(scanner.nextLine());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return json.toString();
    }

    /**
     * True when a start video is set or the first start ad has a non-empty image URL; a null,
     * empty or null-first ad array counts as no image.
     */
    private boolean hasFrontAd(VideoItem item) {
        return !TextUtils.isEmpty(item.startVideo) || hasFrontAdImage(item);
    }

    private boolean hasFrontAdImage(VideoItem item) {
        if (null == item || null == item.ad || null == item.ad.start || item.ad.start.length == 0) {
            return false;
        }

        if (item.ad.start[0] == null) {
            return false;
        }

        return !TextUtils.isEmpty(item.ad.start[0].imageUrl);
    }

    /**
     * Creates the document, chat and online-user view models (and through them the speak queue),
     * then subscribes to media and presenter changes; each call replaces the two stored
     * subscriptions.
     */
    private void startVM() {
        getDocListVM();
        getChatVM();
        getOnlineUserVM();
        onMediaPublish();
        onPresenterChange();
    }
}
