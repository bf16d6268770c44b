/*
 * Implements the room and chat server interfaces for playback, exposing each incoming event as a
 * lazily built, cached RxJava stream. Each stream is tied by an event string to an
 * LPWSResponseEmitter created over this server. Only three request methods do any work: they
 * forward to the SAEngine given to the constructor, to query the user list, the announcement and
 * shapes. Every other request, send and response method has an empty body, so outgoing commands
 * have no effect here. Some streams are moved to the Android main thread, user counts are
 * deduplicated, page changes are throttled, and both speak-apply streams re-emit through
 * PublishSubjects.
 */
package com.ixtavan.player.playback.mockserver;

import com.ixtavan.player.playback.util.PBObservable;
import com.ixtavan.player.sae.SAEngine;
import com.baijiahulian.common.networkv2_ws.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiahulian.livecore.context.LPConstants;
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
import com.baijiahulian.livecore.network.ChatServer;
import com.baijiahulian.livecore.network.RoomServer;
import com.baijiahulian.livecore.utils.LPObservable;
import com.baijiahulian.livecore.utils.LPWSResponseEmitter;
import com.baijiahulian.livecore.utils.LPWSResponseOnSubscribe;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Nearly every stream getter follows one pattern. If the field is null, it builds an emitter from
 * this server, a model class and an event string, wraps it, stores it and returns the stored
 * instance. Later calls return that same object, so all subscribers to one event share one stream.
 * The exceptions are the getters that return Observable.empty() or null, and the speak-apply pair,
 * which cache a PublishSubject instead.
 */
public class LPMockRoomServer extends LPMockWSServer implements ChatServer, RoomServer {

	/**
	 * Passes the engine to the LPMockWSServer constructor. requestUserMore, requestNotice and
	 * requestShapeAll reach an engine again only through that superclass's getSAEngine().
	 */
	public LPMockRoomServer(SAEngine enginee) {
		super(enginee);
	}

	/**
	 * Its value is "message_send", and getObservableOfReceiveMessage binds the chat stream to it.
	 * The chat stream therefore listens on a send-named event, whatever the constant's name says.
	 */
	private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE = "message_send";
	/**
	 * Most names come in request/response pairs such as login_req and login_res. A stream getter
	 * passes one of them to an LPWSResponseEmitter, which delivers only events carrying that exact
	 * string. Editing a value here silently changes which events the matching stream receives.
	 */
	private static final String LP_ROOM_SERVER_LOGIN_REQ = "login_req";
	private static final String LP_ROOM_SERVER_LOGIN_RES = "login_res";
	private static final String LP_ROOM_SERVER_USER_IN = "user_in";
	private static final String LP_ROOM_SERVER_USER_OUT = "user_out";
	private static final String LP_ROOM_SERVER_USER_STATE_REQ = "user_state_req";
	private static final String LP_ROOM_SERVER_USER_STATE_RES = "user_state_res";
	private static final String LP_ROOM_SERVER_USER_ACTIVE_REQ = "user_active_req";
	private static final String LP_ROOM_SERVER_USER_ACTIVE_RES = "user_active_res";
	private static final String LP_ROOM_SERVER_USER_MORE_REQ = "user_more_req";
	private static final String LP_ROOM_SERVER_USER_MORE_RES = "user_more_res";
	private static final String LP_ROOM_SERVER_USER_COUNT_CHANGE = "user_count_change";
	private static final String LP_ROOM_SERVER_DOWNLINK_LINK_TYPE_CHANGE_REQ = "downlink_link_type_change_trigger";
	private static final String LP_ROOM_SERVER_UPLINK_LINK_TYPE_CHANGE_REQ = "uplink_link_type_change_trigger";
	private static final String LP_ROOM_SERVER_UDP_DOWNLINK_SERVER_SWITCH_REQ = "udp_downlink_server_switch_trigger";
	private static final String LP_ROOM_SERVER_UDP_UPLINK_SERVER_SWITCH_REQ = "udp_uplink_server_switch_trigger";
	/**
	 * The response name "page_change" is the one the throttled page stream listens on; the trigger
	 * string below it is not passed to any emitter in this class.
	 */
	private static final String LP_ROOM_SERVER_PAGE_CHANGE_RES = "page_change";
	private static final String LP_ROOM_SERVER_PAGE_CHANGE_REQ = "page_change_trigger";
	private static final String LP_ROOM_SERVER_CLASS_START_REQ = "class_start_trigger";
	private static final String LP_ROOM_SERVER_CLASS_START_RES = "class_start";
	private static final String LP_ROOM_SERVER_CLASS_END_REQ = "class_end_trigger";
	private static final String LP_ROOM_SERVER_CLASS_END_RES = "class_end";
	private static final String LP_ROOM_SERVER_NOTICE_REQ = "notice_req";
	private static final String LP_ROOM_SERVER_NOTICE_RES = "notice_res";
	private static final String LP_ROOM_SERVER_NOTICE_CHANGE_RES = "notice_change";
	private static final String LP_ROOM_SERVER_NOTICE_CHANGE_REQ = "notice_change_trigger";
	private static final String LP_ROOM_SERVER_DOC_ALL_REQ = "doc_all_req";
	private static final String LP_ROOM_SERVER_DOC_ALL_RES = "doc_all_res";
	private static final String LP_ROOM_SERVER_DOC_LIBRARY_LIST_REQ = "doc_library_list_req";
	private static final String LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES = "doc_library_list_res";
	private static final String LP_ROOM_SERVER_DOC_ATTACH_REQ = "doc_attach_req";
	private static final String LP_ROOM_SERVER_DOC_ATTACH_RES = "doc_attach_res";
	private static final String LP_ROOM_SERVER_DOC_DETACH_REQ = "doc_detach_req";
	private static final String LP_ROOM_SERVER_DOC_DETACH_RES = "doc_detach_res";
	private static final String LP_ROOM_SERVER_DOC_ADD_RES = "doc_add";
	private static final String LP_ROOM_SERVER_DOC_ADD_REQ = "doc_add_trigger";
	private static final String LP_ROOM_SERVER_DOC_DEL_RES = "doc_del";
	private static final String LP_ROOM_SERVER_DOC_DEL_REQ = "doc_del_trigger";
	private static final String LP_ROOM_SERVER_GIFT_SEND_REQ = "gift_send";
	private static final String LP_ROOM_SERVER_GIFT_RECEIVE_RES = "gift_receive";
	/**
	 * The student speak-apply stream listens on this request-named string, not on speak_apply_res.
	 * The response string feeds getObservableOfSpeakApplyRes, so the two streams never see each
	 * other's events.
	 */
	private static final String LP_ROOM_SERVER_SPEAK_APPLY_REQ = "speak_apply_req";
	private static final String LP_ROOM_SERVER_SPEAK_APPLY_RES = "speak_apply_res";
	private static final String LP_ROOM_SERVER_CALL_SERVICE_REQ = "call_service_req";
	private static final String LP_ROOM_SERVER_CALL_SERVICE_RES = "call_service_res";
	private static final String LP_ROOM_SERVER_MY_GIFT_RES = "my_gift_res";
	private static final String LP_ROOM_SERVER_MY_GIFT_REQ = "my_gift_req";
	private static final String LP_ROOM_SERVER_BROADCAST_SEND = "broadcast_send";
	private static final String LP_ROOM_SERVER_BROADCAST_RECEIVE = "broadcast_receive";
	private static final String LP_ROOM_SERVER_BROADCAST_CACHE_REQ = "broadcast_cache_req";
	private static final String LP_ROOM_SERVER_BROADCAST_CACHE_RES = "broadcast_cache_res";
	private static final String LP_ROOM_SERVER_CLASS_SWITCH = "class_switch";
	/**
	 * getObservableOfStuSpeakApplyDeny listens on this string. It parses events with the same
	 * LPResRoomStuSpeakApplyModel as the apply stream.
	 */
	private static final String LP_ROOM_SERVER_SPEAK_APPLY_DENY = "speak_apply_deny";
	private static final String LP_ROOM_SERVER_SHAPE_ALL_REQ = "shape_all_req";
	private static final String LP_ROOM_SERVER_SHAPE_ALL_RES = "shape_all_res";
	private static final String LP_ROOM_SERVER_SHAPE_ADD = "shape_add";
	private static final String LP_ROOM_SERVER_SHAPE_ADD_TRIGGER = "shape_add_trigger";
	private static final String LP_ROOM_SERVER_SHAPE_DEL = "shape_del";
	private static final String LP_ROOM_SERVER_SHAPE_DEL_TRIGGER = "shape_del_trigger";
	private static final String LP_ROOM_SERVER_SHAPE_UPDATE = "shape_update";
	private static final String LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER = "shape_update_trigger";
	private static final String LP_ROOM_SERVER_SHAPE_LASER = "shape_laser";
	private static final String LP_ROOM_SERVER_SHAPE_LASER_TRIGGER = "shape_laser_trigger";
	private static final String LP_ROOM_SERVER_MEDIA_REPUBLISH_TRIGGER = "media_republish_trigger";
	private static final String LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST = "media_republish";
	private static final String LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST_DENY = "media_republish_deny";
	private static final String LP_ROOM_SERVER_HEART_BEAT = "heart_beat";
	private static final String LP_ROOM_SERVER_USER_LINK_SWITCH_REQ = "user_link_switch_trigger";
	private static final String LP_ROOM_SERVER_LINK_INFO_REQ = "link_info_req";
	private static final String LP_ROOM_SERVER_LINK_INFO_RES = "link_info_res";
	private static final String LP_ROOM_SERVER_COMMAND_SEND_REQ = "command_send";
	private static final String LP_ROOM_SERVER_COMMAND_SEND_RES = "command_receive";
	private static final String LP_ROOM_SERVER_USER_MEDIA_CONTROL_REQ = "user_media_control_trigger";
	private static final String LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL_TRIGGER = "media_remote_control_trigger";
	private static final String LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL = "media_remote_control";
	private static final String LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL_DENY = "media_remote_control_deny";
	private static final String LP_ROOM_SERVER_MEDIA_PUBLISH_TRIGGER = "media_publish_trigger";
	private static final String LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST = "media_publish";
	private static final String LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST_DENY = "media_publish_deny";
	/**
	 * Bound by getObservableOfForbidChat. The value "message_send_forbid" is distinct from the
	 * chat string "message_send", so forbid events do not arrive on the message stream.
	 */
	private static final String LP_ROOM_SERVER_FORBID_CHAT = "message_send_forbid";
	private static final String LP_ROOM_SERVER_LOGIN_CONFLICT = "login_conflict";
	private static final String LP_ROOM_SERVER_AV_PLAY_BUFFER_ADD_REQ = "av_play_buffer_add_trigger";
	private static final String LP_ROOM_SERVER_RUNTIME_INFO_REQ = "runtime_info_req";
	private static final String LP_ROOM_SERVER_RUNTIME_INFO_RES = "runtime_info_res";
	/**
	 * getObservableOfSpeakInvite listens on this _REQ string. No speak-invite response string is
	 * declared.
	 */
	private static final String LP_ROOM_SERVER_SPEAK_INVITE_REQ = "speak_invite_req";
	/**
	 * The two mock-clear streams share LPMockClearCacheModel and differ only in this string and
	 * the next, so swapping their values would swap what the two getters deliver.
	 */
	private static final String LP_ROOM_SERVER_MOCK_CLEAR_CACHE = "mock_clear_cache";
	private static final String LP_ROOM_SERVER_MOCK_CLEAR_MESSAGE_ONLY = "mock_clear_message_only";
	private static final String LP_ROOM_SERVER_PRESENTER_CHANGE = "presenter_change";


	private HashMap<String, Object> mCommonParams;
	/**
	 * Lazily created by getmSubjectOfHeartbeat. The getter returns the subject type itself rather
	 * than an Observable, so callers can both push Long values into it and subscribe to it.
	 */
	private PublishSubject<Long> mSubjectOfHeartbeat;
	private Subscription heartSubscription;

	
	/**
	 * Each cached stream field starts null and is filled by its getter on the first call. Setting
	 * one back to null would make the next call build a second emitter for the same event instead
	 * of reusing the first.
	 */
	private Observable<LPResRoomLoginModel> observableOfLogin;
	private Observable<LPResRoomLoginConflictModel> observableOfLoginConfict;
	private Observable<LPResRoomUserInModel> observableOfUserIn;
	private Observable<LPResRoomUserOutModel> observableOfUserOut;
	private Observable<LPResRoomUserMoreModel> observableOfMoreUser;
	private Observable<LPResRoomUserStateModel> observableOfUserState;
	private Observable<LPResRoomActiveUserListModel> observableOfActiveUser;
	private Observable<LPResRoomUserCountModel> observableOfUserCount;
	private Observable<LPResRoomPageChangeModel> observableOfPageChange;
	private Observable<LPResRoomNoticeModel> observableOfNotice;
	private Observable<LPResRoomNoticeModel> observableOfNoticeChange;
	private Observable<LPResRoomDocAllModel> observableOfDocAll;
	private Observable<LPResRoomDocAddModel> observableOfDocAdd;
	private Observable<LPResRoomDocDelModel> observableOfDocDel;
	private Observable<LPResRoomClassStartModel> observableOfClassStart;
	private Observable<LPResRoomClassEndModel> observableOfClassEnd;
	private Observable<LPResRoomGiftReceiveModel> observableOfGiftReceive;
	private Observable<LPResRoomStuSpeakApplyModel> observableOfStuSpeakApply;
	private Observable<LPResRoomMediaControlModel> observableOfSpeakApplyRes;
	private Observable<LPResRoomCodeOnlyModel> observableOfCallServiceRes;
	private Observable<LPResRoomMyGiftModel> observableOfMyGift;
	private Observable<LPJsonModel> observableOfBroadcastReceive;
	private Observable<LPJsonModel> observableOfBroadcastCache;
	private Observable<LPResRoomClassSwitchModel> observableOfClassSwitch;
	/**
	 * Typed as Observable but assigned a PublishSubject by its getter; the deny handler casts the
	 * field back to PublishSubject to push items.
	 */
	private Observable<LPResRoomStuSpeakApplyModel> observableOfStuSpeakApplyDeny;
	private Observable<LPResRoomDocAttachModel> observableOfDocAttach;
	private Observable<LPResRoomDocDetachModel> observableOfDocDetach;
	private Observable<LPResRoomDocLibraryListModel> observableOfDocLibraryList;
	private Observable<LPResRoomShapeMultipleModel> observableOfShapeAll;
	private Observable<LPResRoomShapeSingleModel> observableOfShapeAdd;
	private Observable<LPResRoomShapeDelModel> observableOfShapeDel;
	private Observable<LPResRoomShapeMultipleModel> observableOfShapeUpdate;
	private Observable<LPResRoomShapeSingleModel> observableOfShapeLaser;
	private Observable<LPMediaModel> observableOfMediaRepublish;
	private Observable<LPMediaModel> observableOfMediaRepublishDeny;
	private Observable<LPResRoomMediaControlModel> observableOfMediaRemoteControl;
	private Observable<LPResRoomMediaControlModel> observableOfMediaRemoteControlDeny;
	private Observable<LPResRoomDebugModel> observableOfCommandReceive;
	private Observable<LPSpeakInviteModel> observableOfSpeakInvite;

	/**
	 * Both clear-cache streams hold the same model type; only the event strings above tell them
	 * apart.
	 */
	private Observable<LPMockClearCacheModel> observableOfMockClearCache;
	private Observable<LPMockClearCacheModel> observableOfMockClearMessageOnly;

	/**
	 * The survey, quiz, presenter-clear, roll-call, link-type and drawing-auth getters create no
	 * LPWSResponseEmitter, so no event name from this server is bound to them. Each call returns a
	 * fresh Observable.empty() rather than a cached field.
	 */
	@Override
	public Observable<LPResRoomPreviousSurveyModel> getObservableOfPreviousSurvey() {
		// Observable.empty() completes as soon as it is subscribed, without emitting an item. A
		// subscriber therefore sees only onCompleted, never onNext.
		return Observable.empty();
	}

	@Override
	public Observable<LPResRoomSurveyReceiveModel> getObservableOfSurveyReceived() {
		return Observable.empty();
	}

	@Override
	public Observable<LPResRoomSurveyStatisticWrapModel> getObservableOfSurveyStatistic() {
		return Observable.empty();
	}

	@Override
	public Observable<Void> getObservableOfSurveyClose() {
		return Observable.empty();
	}

	@Override
	public Observable<LPJsonModel> getObservableOfQuizStart() { return Observable.empty(); }

	@Override
	public Observable<LPJsonModel> getObservableOfQuizEnd() {
		return Observable.empty();
	}

	@Override
	public Observable<LPJsonModel> getObservableOfQuizSolution() {
		return Observable.empty();
	}

	@Override
	public Observable<LPJsonModel> getObservableOfQuizRes() {return Observable.empty();}

	@Override
	public Observable<LPResRoomModel> getObservableOfPresenterClear(){return Observable.empty();}

	/**
	 * Unlike the empty getters around it, this one builds a real emitter. It adds no observeOn, so
	 * items reach subscribers on whatever thread the emitter uses.
	 */
	@Override
	public Observable<LPRoomForbidChatModel> getObservableOfForbidChat() {
		if (observableOfForbidChat == null) {
			observableOfForbidChat = LPObservable.create(new LPWSResponseEmitter<LPRoomForbidChatModel>
					(this, LPRoomForbidChatModel.class, LP_ROOM_SERVER_FORBID_CHAT));
		}
		return observableOfForbidChat;
	}

	@Override
	public Observable<LPRoomRollCallModel> getObservableOfRollCall() {
		return Observable.empty();
	}

	/**
	 * These stream fields are declared here, apart from the others, but they follow the same
	 * null-then-build rule as the fields above.
	 */
	private Observable<LPMediaModel> observableOfMedia;
	private Observable<LPMediaModel> observableOfMediaDeny;
	private Observable<LPRoomForbidChatModel> observableOfForbidChat;
	private Observable<LPMessageModel> observableOfReceiveMessage;
	private Observable<LPPresenterChangeModel> observableOfPresenterChange;

	/**
	 *  获取直播推流
	 */
	@Override
	public Observable<LPMediaModel> getObservableOfMedia() {
		// Bound to "media_publish". Denials use "media_publish_deny" and go to
		// getObservableOfMediaPublishDeny, so a denial never reaches this stream.
		if  (observableOfMedia == null){
			observableOfMedia = LPObservable.create(new LPWSResponseEmitter<LPMediaModel>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST));
		}
		return observableOfMedia;
	}

	@Override
	public Observable<LPMediaModel> getObservableOfMediaPublishMix() {
		// Publish-mix events have no emitter here. Subscribers complete at once and get no media
		// model.
		return Observable.empty();
	}

	/**
	 * 获取直播推流的拒绝错误回调
	 */
	@Override
	public Observable<LPMediaModel> getObservableOfMediaPublishDeny() {
		if (observableOfMediaDeny == null) {
			observableOfMediaDeny = LPObservable.create(new LPWSResponseEmitter<LPMediaModel>
					(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST_DENY));
		}
		return observableOfMediaDeny;
	}

	/**
	 * 获取补流命令拒绝错误回调
	 * @return Observable
	 */
	@Override
	public Observable<LPMediaModel> getObservableOfMediaRepublishDeny() {
		// Republish denials arrive on their own string, separate from the republish stream below.
		// A caller watching for both outcomes must subscribe to both getters.
		if (observableOfMediaRepublishDeny == null) {
			observableOfMediaRepublishDeny = LPObservable.create(new LPWSResponseEmitter<LPMediaModel>
					(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST_DENY));
		}
		return observableOfMediaRepublishDeny;
	}

	@Override
	public Observable<LPPresenterChangeModel> getObservableOfPresenterChange() {
		// Listens on "presenter_change" with no observeOn; the presenter-clear getter above
		// returns an empty stream instead.
		if (observableOfPresenterChange == null) {
			observableOfPresenterChange = LPObservable.create(new LPWSResponseEmitter<
					LPPresenterChangeModel>(this, LPPresenterChangeModel.class, LP_ROOM_SERVER_PRESENTER_CHANGE));
		}
		return observableOfPresenterChange;
	}

	/**
	 * 获取补流回调
	 * @return Observable
	 */
	@Override
	public Observable<LPMediaModel> getObservableOfMediaRepublish() {
		if (observableOfMediaRepublish == null) {
			observableOfMediaRepublish = LPObservable.create(new LPWSResponseEmitter<LPMediaModel>
					(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST));
		}
		return observableOfMediaRepublish;
	}

	/**
	 * 请求更多用户
	 */
	@Override
	public void requestUserMore(int groupId) {
		// groupId is ignored. The engine is asked for all users whatever group was requested, so
		// requestUserMore(3) and requestUserMore(0) make the same queryAllUsers() call.
		getSAEngine().queryAllUsers();
	}

	/**
	 * 请求公告信息
	 */
	@Override
	public void requestNotice() {
		// Forwards to the engine's announcement query. No notice_req string is sent over a socket
		// from here.
		getSAEngine().queryAnnouncement();
	}

	@Override
	public Observable<LPMockClearCacheModel> getObservableOfMockClearCache() {
		// Built from the "mock_clear_cache" string, without observeOn.
		if (observableOfMockClearCache == null) {
			observableOfMockClearCache = LPObservable.create(new LPWSResponseEmitter<LPMockClearCacheModel>
					(this, LPMockClearCacheModel.class, LP_ROOM_SERVER_MOCK_CLEAR_CACHE));
		}
		return observableOfMockClearCache;
	}

	@Override
	public Observable<LPMockClearCacheModel> getObservableOfMockClearMessageOnly() {
		// Same model as the clear-cache stream, but bound to "mock_clear_message_only", so each
		// getter receives only its own event.
		if (observableOfMockClearMessageOnly == null) {
			observableOfMockClearMessageOnly = LPObservable.create(new LPWSResponseEmitter<LPMockClearCacheModel>
					(this, LPMockClearCacheModel.class, LP_ROOM_SERVER_MOCK_CLEAR_MESSAGE_ONLY));
		}
		return observableOfMockClearMessageOnly;
	}

	@Override
	public void requestShapeAll(String docId, int pageNumber) {
		// Both arguments pass straight through as the engine's query keys. No range or null check
		// is made here, so a negative pageNumber or a null docId reaches queryShapes unchanged.
		getSAEngine().queryShapes(docId, pageNumber);
	}

	@Override
	public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
		if (observableOfSpeakInvite == null) {
			// Uses the speak_invite_req string as its event, and LPSpeakInviteModel to parse it.
			observableOfSpeakInvite = LPObservable.create(new LPWSResponseEmitter<LPSpeakInviteModel>(this, LPSpeakInviteModel.class, LP_ROOM_SERVER_SPEAK_INVITE_REQ));
		}
		return observableOfSpeakInvite;
	}

	@Override
	public Observable<LPResRoomLinkTypeChangeModel> getObservableOfLinkTypeChange() { return Observable.empty(); }

	@Override
	public Observable<LPReRoomStudentAuthModel> getObservableOfStudentDrawingAuth() {
		return Observable.empty();
	}

	@Override
	public Observable<LPResRoomCodeOnlyModel> getObservableOfCallService() {
		if (observableOfCallServiceRes == null) {
			// Bound to call_service_res. requestServiceCall below has an empty body, so nothing in
			// this class sends the matching request.
			observableOfCallServiceRes = LPObservable.create(new LPWSResponseEmitter<LPResRoomCodeOnlyModel>(this, LPResRoomCodeOnlyModel.class, LP_ROOM_SERVER_CALL_SERVICE_RES));
		}
		return observableOfCallServiceRes;
	}

	public void login(String name, LPConstants.LPSpeakState speakState, LPUserModel userModel, String roomId) {
	}

	@Override
	public Observable<LPResRoomShapeMultipleModel> getObservableOfShapeAll() {
		// The shape streams are built with PBObservable.create rather than LPObservable.create,
		// but they take the same emitter arguments as the other getters, and none of them adds
		// observeOn.
		if (observableOfShapeAll == null) {
			observableOfShapeAll = PBObservable.create(new LPWSResponseEmitter<LPResRoomShapeMultipleModel>(
					this, LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_ALL_RES));
		}
		return observableOfShapeAll;
	}

	@Override
	public Observable<LPResRoomShapeSingleModel> getObservableOfShapeAdd() {
		if (observableOfShapeAdd == null) {
			observableOfShapeAdd = PBObservable.create(new LPWSResponseEmitter<LPResRoomShapeSingleModel>
					(this, LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_ADD));
		}
		return observableOfShapeAdd;
	}

	@Override
	public Observable<LPResRoomShapeDelModel> getObservableOfShapeDel() {
		if (observableOfShapeDel == null) {
			observableOfShapeDel = PBObservable.create(new LPWSResponseEmitter<LPResRoomShapeDelModel>(
					this, LPResRoomShapeDelModel.class, LP_ROOM_SERVER_SHAPE_DEL));
		}
		return observableOfShapeDel;
	}

	@Override
	public Observable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
		if (observableOfShapeUpdate == null) {
			// Updates are parsed as LPResRoomShapeMultipleModel, the same type as shape_all_res,
			// so one update event can carry several shapes.
			observableOfShapeUpdate = PBObservable.create(new LPWSResponseEmitter<LPResRoomShapeMultipleModel>(
					this, LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_UPDATE));
		}
		return observableOfShapeUpdate;
	}

	@Override
	public Observable<LPResRoomShapeSingleModel> getObservableOfShapeLaser() {
		if (observableOfShapeLaser == null) {
			// Laser events are parsed as single shapes, like shape_add, and are bound to
			// "shape_laser".
			observableOfShapeLaser = PBObservable.create(new LPWSResponseEmitter<LPResRoomShapeSingleModel>(
					this, LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_LASER));
		}
		return observableOfShapeLaser;
	}

	@Override
	public Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyRes() {
		// Like several streams below, this one is passed through observeOn(AndroidSchedulers.mainThread()) before it
		// is cached. Callers only ever receive the wrapped instance, so the step applies to every
		// subscriber. User in/out, active users, doc add/del and chat messages skip it.
		if (observableOfSpeakApplyRes == null) {
			observableOfSpeakApplyRes = LPObservable.create(new LPWSResponseEmitter<LPResRoomMediaControlModel>
					(this, LPResRoomMediaControlModel.class, LP_ROOM_SERVER_SPEAK_APPLY_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfSpeakApplyRes;
	}

	@Override
	public Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControl() {
		// Remote-control events and their denials use separate strings. Both are moved to the main
		// thread before caching.
		if (observableOfMediaRemoteControl == null) {
			observableOfMediaRemoteControl = LPObservable.create(new LPWSResponseEmitter<LPResRoomMediaControlModel>
					(this, LPResRoomMediaControlModel.class, LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfMediaRemoteControl;
	}

	@Override
	public Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControlDeny() {
		if (observableOfMediaRemoteControlDeny == null) {
			observableOfMediaRemoteControlDeny = LPObservable.create(new LPWSResponseEmitter<LPResRoomMediaControlModel>
					(this, LPResRoomMediaControlModel.class, LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL_DENY))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfMediaRemoteControlDeny;
	}

	public Observable<LPResRoomLoginModel> getObservableOfLogin() {
		if (observableOfLogin == null) {
			observableOfLogin = LPObservable.create(new LPWSResponseEmitter<LPResRoomLoginModel>(
					this, LPResRoomLoginModel.class, LP_ROOM_SERVER_LOGIN_RES)).observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfLogin;
	}

	@Override
	public Observable<LPResRoomLoginConflictModel> getObservableOfLoginConfict() {
		// Bound to "login_conflict" and moved to the main thread. The field's spelling matches the
		// interface method name it serves.
		if (observableOfLoginConfict == null) {
			observableOfLoginConfict = LPObservable.create(new LPWSResponseEmitter<LPResRoomLoginConflictModel>
					(this, LPResRoomLoginConflictModel.class, LP_ROOM_SERVER_LOGIN_CONFLICT)).observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfLoginConfict;
	}

	@Override
	public Observable<LPJsonModel> getObservableOfBroadcastCache() {
		// The emitter's type argument is inferred from LPJsonModel.class, so broadcast-cache
		// events stay generic JSON models rather than a dedicated class.
		if (observableOfBroadcastCache == null) {
			observableOfBroadcastCache = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPJsonModel.class, LP_ROOM_SERVER_BROADCAST_CACHE_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfBroadcastCache;
	}

	@Override
	public Observable<LPJsonModel> getObservableOfBroadcastReceive() {
		if (observableOfBroadcastReceive == null) {
			// Bound to broadcast_receive. requestBroadcastSend has an empty body, so no
			// broadcast_send leaves this class.
			observableOfBroadcastReceive = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPJsonModel.class, LP_ROOM_SERVER_BROADCAST_RECEIVE))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfBroadcastReceive;
	}

	@Override
	public Observable<LPResRoomClassSwitchModel> getObservableOfClassSwitch() {
		if (observableOfClassSwitch == null) {
			// Class-switch events are moved to the main thread like the class start and end
			// streams below.
			observableOfClassSwitch = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomClassSwitchModel.class, LP_ROOM_SERVER_CLASS_SWITCH))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfClassSwitch;
	}
	
	@Override
	public Observable<LPResRoomUserStateModel> getObservableOfUserState() {
		if (observableOfUserState == null) {
			// This is the only stream built with Observable.create and LPWSResponseOnSubscribe instead
			// of LPObservable.create and LPWSResponseEmitter. It still listens on the response
			// string "user_state_res".
			observableOfUserState = Observable.create(
					new LPWSResponseOnSubscribe<>(this, LPResRoomUserStateModel.class, LP_ROOM_SERVER_USER_STATE_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfUserState;
	}

	@Override
	public Observable<LPResRoomActiveUserListModel> getObservableOfUserActive() {
		// Delivered without observeOn, unlike the user-more and user-state streams next to it.
		if (observableOfActiveUser == null) {
			observableOfActiveUser = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomActiveUserListModel.class, LP_ROOM_SERVER_USER_ACTIVE_RES));
		}
		return observableOfActiveUser;
	}

	@Override
	public Observable<LPResRoomUserMoreModel> getObservableOfUserMore() {
		if (observableOfMoreUser == null) {
			// Bound to user_more_res. requestUserMore forwards to the engine rather than sending
			// user_more_req.
			observableOfMoreUser = LPObservable.create(
					new LPWSResponseEmitter<LPResRoomUserMoreModel>(this, LPResRoomUserMoreModel.class, LP_ROOM_SERVER_USER_MORE_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfMoreUser;
	}

	@Override
	public Observable<LPResRoomUserCountModel> getObservableOfUserCountChange() {
		if (observableOfUserCount == null) {
			// The function passed to distinctUntilChanged reduces each model to its userCount. The stream's element
			// type stays LPResRoomUserCountModel, so subscribers get whole models and the Integer
			// is used only by distinctUntilChanged.
			observableOfUserCount = LPObservable.create(
					new LPWSResponseEmitter<LPResRoomUserCountModel>(this, LPResRoomUserCountModel.class, LP_ROOM_SERVER_USER_COUNT_CHANGE))
					.distinctUntilChanged(new Func1<LPResRoomUserCountModel, Integer>() {
						@Override
						public Integer call(LPResRoomUserCountModel lpResRoomUserCountModel) {
							// For counts arriving as 5, 5, 6, 6, 5, subscribers see 5, 6, 5. An
							// item is dropped only when its count equals the one just before it,
							// not any earlier count.
							return lpResRoomUserCountModel.userCount;
						}
					});
		}
		return observableOfUserCount;
	}

	@Override
	public Observable<LPResRoomUserInModel> getObservableOfUserIn() {
		if (observableOfUserIn == null) {
			// User joins are delivered without a thread switch, on whatever thread the emitter
			// uses.
			observableOfUserIn = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomUserInModel.class, LP_ROOM_SERVER_USER_IN));
		}
		return observableOfUserIn;
	}

	@Override
	public Observable<LPResRoomUserOutModel> getObservableOfUserOut() {
		if (observableOfUserOut == null) {
			// User leaves use the "user_out" string and, like joins, skip observeOn.
			observableOfUserOut = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomUserOutModel.class, LP_ROOM_SERVER_USER_OUT));
		}
		return observableOfUserOut;
	}

	@Override
	public Observable<LPResRoomClassStartModel> getObservableOfClassStart() {
		if (observableOfClassStart == null) {
			// The request methods for class start and class end have empty bodies, so these two
			// streams carry only what their emitters deliver.
			observableOfClassStart = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomClassStartModel.class, LP_ROOM_SERVER_CLASS_START_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfClassStart;
	}

	@Override
	public Observable<LPResRoomClassEndModel> getObservableOfClassEnd() {
		if (observableOfClassEnd == null) {
			observableOfClassEnd = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomClassEndModel.class, LP_ROOM_SERVER_CLASS_END_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfClassEnd;
	}

	@Override
	public Observable<LPResRoomVideoResolutionChangeModel> getObservableOfVideoResolutionChange() {
		// Unlike the empty-stream getters, this returns null rather than an Observable. A caller
		// gets no stream object to subscribe to.
		return null;
	}

	@Override
	public Observable<LPResRoomNoticeModel> getObservableOfNoticeChange() {
		if (observableOfNoticeChange == null) {
			// Bound to "notice_change". requestNotice's answer is expected on notice_res instead,
			// so a fetched notice and a changed notice arrive on different streams.
			observableOfNoticeChange = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomNoticeModel.class, LP_ROOM_SERVER_NOTICE_CHANGE_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfNoticeChange;
	}

	@Override
	public Observable<LPResRoomNoticeModel> getObservableOfNotice() {
		if (observableOfNotice == null) {
			// Listens on notice_res and moves items to the main thread. requestNotice itself goes
			// to the engine's announcement query.
			observableOfNotice = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomNoticeModel.class, LP_ROOM_SERVER_NOTICE_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfNotice;
	}

	@Override
	public Observable<LPResRoomDocAllModel> getObservableOfDocAll() {
		if (observableOfDocAll == null) {
			// Moved to the main thread. The doc add and delete streams below skip that step.
			observableOfDocAll = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomDocAllModel.class, LP_ROOM_SERVER_DOC_ALL_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfDocAll;
	}

	@Override
	public Observable<LPResRoomDocAddModel> getObservableOfDocAdd() {
		if (observableOfDocAdd == null) {
			// Bound to "doc_add" without observeOn.
			observableOfDocAdd = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomDocAddModel.class, LP_ROOM_SERVER_DOC_ADD_RES));
		}
		return observableOfDocAdd;
	}

	@Override
	public Observable<LPResRoomDocDelModel> getObservableOfDocDel() {
		// The if has no braces, so only the assignment is conditional and the return always runs.
		if (observableOfDocDel == null)
			observableOfDocDel = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomDocDelModel.class, LP_ROOM_SERVER_DOC_DEL_RES));
		return observableOfDocDel;
	}

	public Observable<LPResRoomDocAttachModel> getObservableOfDocAttach() {
		if (observableOfDocAttach == null) {
			observableOfDocAttach = LPObservable.create(
					new LPWSResponseEmitter<LPResRoomDocAttachModel>(this, LPResRoomDocAttachModel.class, LP_ROOM_SERVER_DOC_ATTACH_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfDocAttach;
	}

	public Observable<LPResRoomDocDetachModel> getObservableOfDocDetach() {
		if (observableOfDocDetach == null) {
			observableOfDocDetach = LPObservable.create(
					new LPWSResponseEmitter<LPResRoomDocDetachModel>(this, LPResRoomDocDetachModel.class, LP_ROOM_SERVER_DOC_DETACH_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfDocDetach;
	}

	/**
	 * Bound to doc_library_list_res. requestDocLibraryList has an empty body.
	 */
	public Observable<LPResRoomDocLibraryListModel> getObservableOfDocLibraryList() {
		if (observableOfDocLibraryList == null) {
			observableOfDocLibraryList = LPObservable.create(
					new LPWSResponseEmitter<LPResRoomDocLibraryListModel>(this, LPResRoomDocLibraryListModel.class, LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES))
					.observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfDocLibraryList;
	}

	@Override
	public Observable<LPResRoomPageChangeModel> getObservableOfPageChange() {
		if (observableOfPageChange == null) {
			// Page changes alone pass through throttleLast with a time argument of 350 milliseconds. No other
			// stream in this class takes a time value, so a different number or unit affects only
			// page-change subscribers.
			observableOfPageChange = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPResRoomPageChangeModel.class, LP_ROOM_SERVER_PAGE_CHANGE_RES)).throttleLast(350, TimeUnit.MILLISECONDS);
		}
		// With the 350 ms window, page changes at 50, 120 and 300 ms yield only the 300 ms one,
		// emitted when the window closes at 350 ms. A window with no change emits nothing. No
		// scheduler is passed, so RxJava's default computation scheduler emits these items.
		return observableOfPageChange;
	}

	@Override
	public Observable<LPResRoomGiftReceiveModel> getObservableOfGiftReceive() {
		if (observableOfGiftReceive == null){
			// Bound to gift_receive and moved to the main thread. requestGiftSend has an empty
			// body.
			observableOfGiftReceive = LPObservable.create(new LPWSResponseEmitter<LPResRoomGiftReceiveModel>(this, LPResRoomGiftReceiveModel.class, LP_ROOM_SERVER_GIFT_RECEIVE_RES)).observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfGiftReceive;
	}

	public Observable<LPResRoomMyGiftModel> getObservableOfMyGift() {
		if (observableOfMyGift == null){
			// Not annotated @Override. It is lazily cached and delivers on the main thread.
			observableOfMyGift = LPObservable.create(new LPWSResponseEmitter<LPResRoomMyGiftModel>(this, LPResRoomMyGiftModel.class, LP_ROOM_SERVER_MY_GIFT_RES)).observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfMyGift;
	}
	
	@Override
	public Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApply() {
		if (observableOfStuSpeakApply == null){
			// The field must be assigned before the inner subscription is made. The callback reads
			// the field and casts it to PublishSubject, and that cast holds only because PublishSubject.create() produced the
			// field's value.
			observableOfStuSpeakApply = PublishSubject.create();
			// The inner subscription starts on the first call to this getter and is never stored,
			// so nothing here unsubscribes it. Because PublishSubject does not replay, a
			// subscriber to the returned subject gets only the applications that arrive after it
			// subscribes.
			LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomStuSpeakApplyModel.class, LP_ROOM_SERVER_SPEAK_APPLY_REQ)).subscribe(new Action1<LPResRoomStuSpeakApplyModel>() {
				@Override
				public void call(LPResRoomStuSpeakApplyModel lpResRoomStuSpeakApplyModel) {
					// Each parsed model is forwarded unchanged to the cached subject.
					handleSpeakApply(lpResRoomStuSpeakApplyModel);
				}

				// The cast throws ClassCastException if the field ever holds anything other than
				// the value from PublishSubject.create().
				private void handleSpeakApply(LPResRoomStuSpeakApplyModel lpResRoomStuSpeakApplyModel) {
					((PublishSubject)observableOfStuSpeakApply).onNext(lpResRoomStuSpeakApplyModel);
				}
			});
		}
		return observableOfStuSpeakApply;
	}

	@Override
	public Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApplyDeny() {
		if (observableOfStuSpeakApplyDeny == null){
			observableOfStuSpeakApplyDeny = PublishSubject.create();
			// Built like the speak-apply stream but bound to speak_apply_deny. It also subscribes
			// eagerly on the first call, and late subscribers miss earlier denials.
			LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomStuSpeakApplyModel.class, LP_ROOM_SERVER_SPEAK_APPLY_DENY)).subscribe(new Action1<LPResRoomStuSpeakApplyModel>() {
				@Override
				public void call(LPResRoomStuSpeakApplyModel lpResRoomStuSpeakApplyModel) {
					handleSpeakApply(lpResRoomStuSpeakApplyModel);
				}

				// This depends on the same cast as the speak-apply handler, so the field's value
				// must stay the one from PublishSubject.create().
				private void handleSpeakApply(LPResRoomStuSpeakApplyModel lpResRoomStuSpeakApplyModel) {
					((PublishSubject)observableOfStuSpeakApplyDeny).onNext(lpResRoomStuSpeakApplyModel);
				}
			});
		}
		return observableOfStuSpeakApplyDeny;
	}

	@Override
	public Observable<LPResRoomDebugModel> getObservableOfCommandReceive() {
		if (observableOfCommandReceive == null){
			// Bound to the command_receive string, held in a constant named COMMAND_SEND_RES, and
			// moved to the main thread.
			observableOfCommandReceive = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomDebugModel.class, LP_ROOM_SERVER_COMMAND_SEND_RES)).observeOn(AndroidSchedulers.mainThread());
		}
		return observableOfCommandReceive;
	}

	@Override
	public rx.subjects.BehaviorSubject<String> getObservableOfJSCommandNotifier() {
		// Returns null rather than a subject, so no JS command notifications come from this class.
		return null;
	}

	@Override
	public void requestBroadcastCache(String params) {
	}
	
	@Override
	public void requestBroadcastSend(String event, JsonElement message, boolean saveCache, boolean saveHistory) {

	}

	@Override
	public final void requestRecordCourse(boolean isRecord) {

	}
	
	@Override
	public final void sendClassTime(long startTime, long endTime) {
	}
	
	@Override
	public void requestClassStart() {
	}

	@Override
	public void requestClassEnd() {
	}

	@Override
	public void sendAnswerResponse(LPReRoomAnswerSendModel answer, String fileId, String itemId) {

	}

	@Override
	public void sendMessage(String message, LPMessageDataModel contentImage, LPUserModel userModel, IUserModel toUserModel, String userName) {

	}

	/**
	 * Overloads the final sendRequest(JsonObject) below. Both have empty bodies.
	 */
	public void sendRequest(String url) {

	}

	@Override
	public void onStateChanged(BJWebSocketClient client, BJWebSocketClient.State state) {

	}

	@Override
	public void onSentMessageFailure(BJWebSocketClient webSocketClient, BJMessageBody body) {

	}

	public final void sendRequest(JsonObject jsonObject) {

	}

	@Override
	public void requestSwitchPresenter(String teacherId) {

	}

	@Override
	public void requestUserActive() {

	}

	@Override
	public void requestUserState(String userStateUserId) {

	}

	@Override
	public void sendMessage(String msg, LPUserModel toUser, IUserModel fromUser, String configId, HashMap<String, String> extraInfo) {

	}


	/**
	 * Private and empty. Nothing in this class calls it.
	 */
	private void requestHeart() {

	}

	private Subscription subscribeHeartBeat() {
		// Observable.just(1) emits 1 and completes synchronously. By the time the Subscription is
		// returned, onHeartBeat(1) has already run once and the subscription has ended. No timer
		// repeats it.
		return Observable.just(1).subscribe(new Action1<Integer>() {
			@Override
			public void call(Integer integer) {
				onHeartBeat(integer);
			}

			// heartFreqCount is the Integer that Observable.just(1) delivers to call.
			protected  void onHeartBeat(Integer heartFreqCount) {

			}
		});
	}

	/**
	 * The method name keeps its m prefix, so callers must use getmSubjectOfHeartbeat exactly.
	 */
	public PublishSubject<Long> getmSubjectOfHeartbeat() {
		// Created on first use and then reused, so every caller of this getter gets the same
		// PublishSubject<Long>.
		if (mSubjectOfHeartbeat == null) {
			mSubjectOfHeartbeat = PublishSubject.create();
		}
		return mSubjectOfHeartbeat;
	}

	@Override
	public Observable<LPMessageModel> getObservableOfReceiveMessage() {
		if (observableOfReceiveMessage == null) {
			// Chat messages skip observeOn, so handlers that touch views must switch threads
			// themselves.
			observableOfReceiveMessage = LPObservable.create(
					new LPWSResponseEmitter<>(this, LPMessageModel.class, LP_CHAT_SERVER_MESSAGE_RECEIVE));
		}
		return observableOfReceiveMessage;
	}

	@Override
	public void sendCommonRequest(String commonParams) {

	}
	@Override
	public void requestPreviousSurvey(String surveyId) {

	}

	@Override
	public void requestNoticeChange(String title, String content) {

	}

	@Override
	public void sendRemoteControl(String userId, boolean videoOn, boolean audioOn) {

	}

	@Override
	public void requestForbidChat(LPUserModel forbidUser, LPUserModel operatorUser, long forbidTotalTime) {

	}

	@Override
	public void sendSpeakInviteRes(int result) {

	}

	@Override
	public void sendSurveyAnswer(LPSurveyAnswerModel answers) {

	}

	@Override
	public void requestMediaPublish(LPMediaModel request){

	}

	@Override
	public void requestDocAdd(LPDocumentModel documentInfo) {

	}

	@Override
	public void requestDocDel(String docId) {

	}

	@Override
	public void requestPageChange(String docId, int pageIndex) {

	}

	@Override
	public void requestGiftSend(LPResRoomGiftReceiveModel lpResRoomGiftReceiveModel) {

	}

	@Override
	public void responseStuSpeakApply(LPUserModel userModel, boolean isAgree) {

	}


	@Override
	public void responseRollCall() {

	}

	@Override
	public void requestDocAll() {
	}

	public final void requestServiceCall(String serviceProvider, String phone, String userName) {

	}

	@Override
	public void requestAward(String roomId, String accountId, HashMap<String, Integer> receivers) {
	}

	@Override
	public void sendQuizReq(String quizId) {

	}

	@Override
	public void sendQuizSubmit(String actualQuizId) {

	}

	public void requestDocLibraryList() {
	}
	public void requestDocAttach(LPResRoomDocLibraryListModel.LPAttachDocModel document) {

	}
	
	public void requestDocDetach(LPResRoomDocLibraryListModel.LPAttachDocModel document) {

	}

	public void requestMyGift() {

	}
	@Override
	public void requestStuSpeakApply(LPUserModel userModel) {

	}

	@Override
	public void requestStudentDrawingAuth(boolean isAuth, LPReRoomStudentAuthModel authUser) {

	}

	@Override
	public final void requestShapeAdd(LPResRoomShapeSingleModel lpResRoomShapeSingleModel) {
	}
	@Override
	public final void requestShapeDel(LPResRoomShapeDelModel lpResRoomShapeDelModel) {
	}

	@Override
	public void requestMediaRepublish(LPMediaModel request) {

	}

	@Override
	public final void requestMediaRemoteControlTrigger(LPResRoomMediaControlModel controlModel) {

	}

	@Override
	public void responseCommandSendSettings(LPRoomDebugDataModel lpRoomDebugDataModel, String callbackId, String serviceId) {

	}

	@Override
	public void responseCommandSendLogInfo(LPDebugLogInfoModel logInfoModels, String callbackId, String serviceId) {

	}

	@Override
	public final void responseCommandSendLinkInfo(LPRoomDebugDataLinkInfoModel lpRoomDebugDataLinkInfoModel, String callbackId, String serviceId) {

	}

	@Override
	public final void responseCommandSendRuntimeInfo(LPRoomDebugDataRuntimeInfoModel lpRoomDebugDataRuntimeInfoModel, String callbackId, String serviceId) {

	}

}
