/*
 * Declares the live-room API as seen from a recorded class. It extends LiveRoom, repeats many of
 * its members, and adds playback control (play, pause, seek, speed), media and signal addresses,
 * and a listener for player events. PBRoomActivity shows the order of use: bindPlayerView with a
 * BJPlayerView, then enterRoom with a launch listener, then view models such as getChatVM while
 * the room is up, and quitRoom when the screen goes away. Many members are observables, so state
 * changes reach callers by subscription rather than by return value.
 */
package com.ixtavan.player.playback;

import com.ixtavan.baijiashilian.liveplayer.LivePlayer;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.context.LiveRoom;
import com.baijiahulian.livecore.context.OnLiveRoomListener;
import com.baijiahulian.livecore.launch.LPEnterRoomNative;
import com.baijiahulian.livecore.launch.LPLaunchListener;
import com.baijiahulian.livecore.listener.OnPhoneRollCallListener;
import com.baijiahulian.livecore.manager.LPNotificationManager;
import com.baijiahulian.livecore.models.LPAnswerSheetModel;
import com.baijiahulian.livecore.models.LPCheckRecordStatusModel;
import com.baijiahulian.livecore.models.LPInteractionAwardModel;
import com.baijiahulian.livecore.models.LPKVModel;
import com.baijiahulian.livecore.models.LPLoginModel;
import com.baijiahulian.livecore.models.LPSpeakInviteModel;
import com.baijiahulian.livecore.models.imodels.IAnnouncementModel;
import com.baijiahulian.livecore.models.imodels.IForbidChatModel;
import com.baijiahulian.livecore.models.imodels.IFreeCallResultModel;
import com.baijiahulian.livecore.models.imodels.IGiftModel;
import com.baijiahulian.livecore.models.imodels.ILoginConflictModel;
import com.baijiahulian.livecore.models.imodels.IUserInModel;
import com.baijiahulian.livecore.models.imodels.IUserModel;
import com.baijiahulian.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiahulian.livecore.viewmodels.ChatVM;
import com.baijiahulian.livecore.viewmodels.DocListVM;
import com.baijiahulian.livecore.viewmodels.OnlineUserVM;
import com.baijiahulian.livecore.viewmodels.PPTVM;
import com.baijiahulian.livecore.viewmodels.QuizVM;
import com.baijiahulian.livecore.viewmodels.ShapeVM;
import com.baijiahulian.livecore.viewmodels.SpeakQueueVM;
import com.baijiahulian.livecore.viewmodels.SurveyVM;
import com.baijiahulian.livecore.wrapper.LPPlayer;
import com.baijiahulian.livecore.wrapper.LPRecorder;
import com.baijiahulian.player.BJPlayerView;
import com.baijiahulian.player.bean.SectionItem;
import com.baijiahulian.player.bean.VideoItem;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The live-room API as a playback room offers it, with the player callbacks passed on to the app.
 */
public interface PBRoom extends LiveRoom {

    /**
     * Player events passed on to the app; each callback names the BJPlayerView it comes from, and
     * positions and durations are ints.
     */
    interface OnPlayerListener {
        void onVideoInfoInitialized(BJPlayerView playerView, int duration, HttpException e);

        void onVideoPrepared(BJPlayerView playerView);

        void onPause(BJPlayerView playerView);

        void onPlay(BJPlayerView playerView);

        void onError(BJPlayerView playerView, int errorId);

        void onUpdatePosition(BJPlayerView playerView, int position);

        void onSeekComplete(BJPlayerView playerView, int position);

        void onSpeedUp(BJPlayerView playerView, float rate);

        void onVideoDefinition(BJPlayerView playerView, int definition);

        void onPlayCompleted(BJPlayerView playerView, VideoItem item, SectionItem sectionItem);
    }

    /**
     * Starts the launch; progress, failure or success arrive on the LPLaunchListener, whose
     * callbacks PBRoomActivity uses to update its status line.
     */
    void enterRoom(LPLaunchListener launchListener);

    /**
     * PBRoomActivity calls this before enterRoom, with the view already placed in its layout.
     */
    void bindPlayerView(BJPlayerView playerView);

    void play();

    void pause();

    boolean isPlaying();

    void seekTo(int position);

    void speedUp(float rate);

    String getAudioUrl();

    String getVideoUrl();

    String getPackageSignalFile();

    void setOnPlayerListener(OnPlayerListener listener);

    /**
     * Video status as a stream of booleans to subscribe to, beside the one-off isPlaying query.
     */
    Observable<Boolean> getObservableOfVideoStatus();

    void setMessageModeTAOnly(boolean isMessageModeTAOnly);

    String getVideoTokenWhenInvalid();

    /**
     * Takes its own launch listener, like enterRoom.
     */
    void switchRoom(LPLaunchListener listener);

    void setOnLiveRoomListener(OnLiveRoomListener listener);

    LPRecorder getRecorder();

    LPPlayer getPlayer();

    IUserModel getCurrentUser();

    IUserModel getTeacherUser();

    SpeakQueueVM getSpeakQueueVM();

    SurveyVM getSurveyVM();

    /**
     * PBRoomActivity polls this once a second by count and index, starting right after enterRoom
     * and before launch success.
     */
    ChatVM getChatVM();

    QuizVM getQuizVM();

    DocListVM getDocListVM();

    OnlineUserVM getOnlineUserVM();

    LPNotificationManager getNotificationManager();

    LPConstants.LPMediaType getRoomMediaType();

    LPConstants.LPRoomType getRoomType();

    long getRoomId();

    String getRoomTitle();

    boolean isTeacherOrAssistant();

    boolean isGroupTeacherOrAssistant();

    boolean isLiveRoom();

    boolean getForbidStatus();

    Observable<LPKVModel> getObservableOfBroadcastCache();

    PPTVM newPPTVM(PPTVM.LPPPTFragmentInterface fragmentInterface);

    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener shapeReceiverListener);

    boolean isClassStarted();

    int getGroupId();

    /**
     * PBRoomActivity calls this in onDestroy after stopping its chat polling; isQuit is the
     * matching query.
     */
    void quitRoom();

    Observable<IGiftModel> getObservableOfGift();

    Observable<Boolean> getObservableOfCloudRecordStatus();

    Observable<Boolean> getObservableOfForbidAllChatStatus();

    Observable<Boolean> getObservableOfShareDesktop();

    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();

    void requestAnnouncement();

    Observable<IForbidChatModel> getObservableOfForbidChat();

    Observable<Boolean> getObservableOfIsSelfChatForbid();

    Observable<LPKVModel> getObservableOfBroadcast();

    boolean isPlayBackOffline();

    /**
     * Returns a map of the same String-to-String shape as PBRoomData.pptFiles.
     */
    HashMap<String, String> tryLocalPPTFile();

    Observable<Boolean> getObservableOfPlayMedia();

    Observable<LPResRoomDebugModel> getObservableOfDebug();

    String getAnimPPTToken();

    Observable<Boolean> getObservableOfForbidAllAudioStatus();

    Observable<Boolean> getObservableOfForbidRaiseHand();

    Observable<Void> getObservableOfReconnected();

    boolean getAutoOpenCameraStatus();

    Observable<LPAnswerSheetModel> getObservableOfAnswerSheetStart();

    Observable<Boolean> getObservableOfAnswerSheetEnd();

    Observable<LPInteractionAwardModel> getObservableOfAward();

    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    /**
     * A BehaviorSubject hands each new subscriber the latest value first and, being a Subject,
     * also accepts values pushed by the caller.
     */
    BehaviorSubject<String> getObservableOfJSNotifier();

    /**
     * Picture hosts, typed like the fallback list and the default host of PartnerConfig in
     * PBRoomData.
     */
    List<String> getBackupPicHosts();

    String getDefaultPicHost();

    /**
     * Returns the separate LivePlayer type, not the LPPlayer of getPlayer.
     */
    LivePlayer getLivePlayer();

    boolean getCloudRecordStatus();

    int getAutoStartCloudRecordStatus();

    boolean getForbidAllAudioStatus();

    boolean getForbidRaiseHandStatus();

    /**
     * A PublishSubject gives subscribers only the values sent after they subscribe; anything
     * holding it can also push values.
     */
    PublishSubject<String> getPublishSubjectOfDebugVideo();

    void sendJSCommonRoomRequest(String methodType);

    LPResRoomLoginModel getJSInfoRS();

    LPLoginModel getJSInfoMS();

    IUserModel getPresenterUser();

    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    Observable<IFreeCallResultModel> requestFreeCall();

    Observable<IUserInModel> getObservableOfUserIn();

    Observable<String> getObservableOfUserOut();

    Observable<Integer> getObservableOfUserNumberChange();

    Observable<Void> getObservableOfClassSwitch();

    Observable<Void> getObservableOfClassStart();

    Observable<Void> getObservableOfClassEnd();

    Observable<ILoginConflictModel> getObservableOfLoginConflict();

    void forbidChat(IUserModel iUserModel, long l);

    /**
     * This and sendBroadcast report the outcome as a returned LPError rather than by exception.
     */
    LPError requestBroadcastCache(String key);

    LPError sendBroadcast(String key, Object value, boolean save);

    void sendSpeakInvite(int speakType);

    void requestClassStart();

    void requestClassEnd();

    void requestForbidAllAudio(boolean isForbidden);

    void requestForbidRaiseHand(boolean isForbidden);

    void requestForbidAllChat(boolean isForbidden);

    void requestCloudRecord(boolean isRecordStart);

    /**
     * Answer submission reports through a boolean, unlike the Observable-returning requests such
     * as requestFreeCall.
     */
    boolean submitAnswerSheet(List<String> answer);

    void changeRoomAnnouncement(String announcement, String link);

    void requestAward(String webToken, HashMap<String, Integer> awardInfo);

    void sendGift(float count, int itemId);

    String getCustomerSupportDefaultExceptionMessage();

    Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed();

    void setOnRollCallListener(OnPhoneRollCallListener onRollCallListener);

    boolean isQuit();
}
