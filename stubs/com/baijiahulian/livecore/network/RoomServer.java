// Stand-in for the live SDK interface com.baijiahulian.livecore.network.RoomServer (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.network;

import com.baijiahulian.livecore.models.LPDocumentModel;
import com.baijiahulian.livecore.models.LPJsonModel;
import com.baijiahulian.livecore.models.LPMediaModel;
import com.baijiahulian.livecore.models.LPMessageDataModel;
import com.baijiahulian.livecore.models.LPMessageModel;
import com.baijiahulian.livecore.models.LPPresenterChangeModel;
import com.baijiahulian.livecore.models.LPSpeakInviteModel;
import com.baijiahulian.livecore.models.LPSurveyAnswerModel;
import com.baijiahulian.livecore.models.LPUserModel;
import com.baijiahulian.livecore.models.imodels.IUserModel;
import com.baijiahulian.livecore.models.responsedebug.LPDebugLogInfoModel;
import com.baijiahulian.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiahulian.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.baijiahulian.livecore.models.responsedebug.LPRoomDebugDataModel;
import com.baijiahulian.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.baijiahulian.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiahulian.livecore.models.roomresponse.LPReRoomAnswerSendModel;
import com.baijiahulian.livecore.models.roomresponse.LPReRoomStudentAuthModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomClassSwitchModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomDocAttachModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomDocDetachModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomDocLibraryListModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomMyGiftModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomStuSpeakApplyModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomVideoResolutionChangeModel;
import com.baijiahulian.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiahulian.livecore.models.roomresponse.LPRoomRollCallModel;
import com.google.gson.JsonElement;

import java.util.HashMap;

import rx.Observable;

public interface RoomServer {
    Observable<LPResRoomPreviousSurveyModel> getObservableOfPreviousSurvey();

    Observable<LPResRoomSurveyReceiveModel> getObservableOfSurveyReceived();

    Observable<LPResRoomSurveyStatisticWrapModel> getObservableOfSurveyStatistic();

    Observable<Void> getObservableOfSurveyClose();

    Observable<LPJsonModel> getObservableOfQuizStart();

    Observable<LPJsonModel> getObservableOfQuizEnd();

    Observable<LPJsonModel> getObservableOfQuizSolution();

    Observable<LPJsonModel> getObservableOfQuizRes();

    Observable<LPResRoomModel> getObservableOfPresenterClear();

    Observable<LPRoomForbidChatModel> getObservableOfForbidChat();

    Observable<LPRoomRollCallModel> getObservableOfRollCall();

    Observable<LPMediaModel> getObservableOfMedia();

    Observable<LPMediaModel> getObservableOfMediaPublishMix();

    Observable<LPMediaModel> getObservableOfMediaPublishDeny();

    Observable<LPMediaModel> getObservableOfMediaRepublishDeny();

    Observable<LPPresenterChangeModel> getObservableOfPresenterChange();

    Observable<LPMediaModel> getObservableOfMediaRepublish();

    void requestUserMore(int groupId);

    void requestNotice();

    Observable<LPMockClearCacheModel> getObservableOfMockClearCache();

    Observable<LPMockClearCacheModel> getObservableOfMockClearMessageOnly();

    void requestShapeAll(String docId, int pageNumber);

    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    Observable<LPResRoomLinkTypeChangeModel> getObservableOfLinkTypeChange();

    Observable<LPReRoomStudentAuthModel> getObservableOfStudentDrawingAuth();

    Observable<LPResRoomCodeOnlyModel> getObservableOfCallService();

    Observable<LPResRoomShapeMultipleModel> getObservableOfShapeAll();

    Observable<LPResRoomShapeSingleModel> getObservableOfShapeAdd();

    Observable<LPResRoomShapeDelModel> getObservableOfShapeDel();

    Observable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate();

    Observable<LPResRoomShapeSingleModel> getObservableOfShapeLaser();

    Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyRes();

    Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControl();

    Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControlDeny();

    Observable<LPResRoomLoginConflictModel> getObservableOfLoginConfict();

    Observable<LPJsonModel> getObservableOfBroadcastCache();

    Observable<LPJsonModel> getObservableOfBroadcastReceive();

    Observable<LPResRoomClassSwitchModel> getObservableOfClassSwitch();

    Observable<LPResRoomUserStateModel> getObservableOfUserState();

    Observable<LPResRoomActiveUserListModel> getObservableOfUserActive();

    Observable<LPResRoomUserMoreModel> getObservableOfUserMore();

    Observable<LPResRoomUserCountModel> getObservableOfUserCountChange();

    Observable<LPResRoomUserInModel> getObservableOfUserIn();

    Observable<LPResRoomUserOutModel> getObservableOfUserOut();

    Observable<LPResRoomClassStartModel> getObservableOfClassStart();

    Observable<LPResRoomClassEndModel> getObservableOfClassEnd();

    Observable<LPResRoomVideoResolutionChangeModel> getObservableOfVideoResolutionChange();

    Observable<LPResRoomNoticeModel> getObservableOfNoticeChange();

    Observable<LPResRoomNoticeModel> getObservableOfNotice();

    Observable<LPResRoomDocAllModel> getObservableOfDocAll();

    Observable<LPResRoomDocAddModel> getObservableOfDocAdd();

    Observable<LPResRoomDocDelModel> getObservableOfDocDel();

    Observable<LPResRoomPageChangeModel> getObservableOfPageChange();

    Observable<LPResRoomGiftReceiveModel> getObservableOfGiftReceive();

    Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApply();

    Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApplyDeny();

    Observable<LPResRoomDebugModel> getObservableOfCommandReceive();

    rx.subjects.BehaviorSubject<String> getObservableOfJSCommandNotifier();

    void requestBroadcastCache(String params);

    void requestBroadcastSend(String event, JsonElement message, boolean saveCache, boolean saveHistory);

    void requestRecordCourse(boolean isRecord);

    void sendClassTime(long startTime, long endTime);

    void requestClassStart();

    void requestClassEnd();

    void sendAnswerResponse(LPReRoomAnswerSendModel answer, String fileId, String itemId);

    void requestSwitchPresenter(String teacherId);

    void requestUserActive();

    void requestUserState(String userStateUserId);

    void sendCommonRequest(String commonParams);

    void requestPreviousSurvey(String surveyId);

    void requestNoticeChange(String title, String content);

    void sendRemoteControl(String userId, boolean videoOn, boolean audioOn);

    void requestForbidChat(LPUserModel forbidUser, LPUserModel operatorUser, long forbidTotalTime);

    void sendSpeakInviteRes(int result);

    void sendSurveyAnswer(LPSurveyAnswerModel answers);

    void requestMediaPublish(LPMediaModel request);

    void requestDocAdd(LPDocumentModel documentInfo);

    void requestDocDel(String docId);

    void requestPageChange(String docId, int pageIndex);

    void requestGiftSend(LPResRoomGiftReceiveModel lpResRoomGiftReceiveModel);

    void responseStuSpeakApply(LPUserModel userModel, boolean isAgree);

    void responseRollCall();

    void requestDocAll();

    void requestAward(String roomId, String accountId, HashMap<String, Integer> receivers);

    void sendQuizReq(String quizId);

    void sendQuizSubmit(String actualQuizId);

    void requestStuSpeakApply(LPUserModel userModel);

    void requestStudentDrawingAuth(boolean isAuth, LPReRoomStudentAuthModel authUser);

    void requestShapeAdd(LPResRoomShapeSingleModel lpResRoomShapeSingleModel);

    void requestShapeDel(LPResRoomShapeDelModel lpResRoomShapeDelModel);

    void requestMediaRepublish(LPMediaModel request);

    void requestMediaRemoteControlTrigger(LPResRoomMediaControlModel controlModel);

    void responseCommandSendSettings(LPRoomDebugDataModel lpRoomDebugDataModel, String callbackId, String serviceId);

    void responseCommandSendLogInfo(LPDebugLogInfoModel logInfoModels, String callbackId, String serviceId);

    void responseCommandSendLinkInfo(LPRoomDebugDataLinkInfoModel lpRoomDebugDataLinkInfoModel, String callbackId, String serviceId);

    void responseCommandSendRuntimeInfo(LPRoomDebugDataRuntimeInfoModel lpRoomDebugDataRuntimeInfoModel, String callbackId, String serviceId);
}
