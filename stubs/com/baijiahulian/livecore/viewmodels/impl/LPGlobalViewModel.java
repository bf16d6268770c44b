// Stand-in for the live SDK class com.baijiahulian.livecore.viewmodels.impl.LPGlobalViewModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels.impl;

import com.baijiahulian.livecore.context.LPSDKContext;
import com.baijiahulian.livecore.models.LPJsonModel;
import com.baijiahulian.livecore.models.LPKVModel;
import com.baijiahulian.livecore.models.imodels.IUserModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomClassSwitchModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiahulian.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiahulian.livecore.network.RoomServer;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/** Room-wide state fed from the room server's streams. */
public class LPGlobalViewModel {
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final BehaviorSubject<Boolean> cloudRecordStatus = BehaviorSubject.create(false);
    private final BehaviorSubject<Boolean> forbidAllChatStatus = BehaviorSubject.create(false);
    private final BehaviorSubject<Boolean> playMedia = BehaviorSubject.create(false);
    private final PublishSubject<LPRoomForbidChatModel> forbidChatUser = PublishSubject.create();
    private final PublishSubject<Boolean> forbidChatSelf = PublishSubject.create();
    private final PublishSubject<LPKVModel> broadcastRev = PublishSubject.create();
    private final PublishSubject<LPResRoomUserInModel> userIn = PublishSubject.create();
    private final PublishSubject<LPResRoomUserOutModel> userOut = PublishSubject.create();
    private final PublishSubject<Integer> userCount = PublishSubject.create();
    private final PublishSubject<Void> classSwitch = PublishSubject.create();

    public LPGlobalViewModel(final LPSDKContext sdkContext) {
        RoomServer roomServer = sdkContext.getRoomServer();
        subscriptions.add(roomServer.getObservableOfUserIn().subscribe(userIn));
        subscriptions.add(roomServer.getObservableOfUserOut().subscribe(userOut));
        subscriptions.add(roomServer.getObservableOfUserCountChange().subscribe(new Action1<LPResRoomUserCountModel>() {
            @Override
            public void call(LPResRoomUserCountModel model) {
                userCount.onNext(model.userCount);
            }
        }));
        subscriptions.add(roomServer.getObservableOfClassSwitch().subscribe(new Action1<LPResRoomClassSwitchModel>() {
            @Override
            public void call(LPResRoomClassSwitchModel model) {
                classSwitch.onNext(null);
            }
        }));
        subscriptions.add(roomServer.getObservableOfForbidChat().subscribe(new Action1<LPRoomForbidChatModel>() {
            @Override
            public void call(LPRoomForbidChatModel model) {
                forbidChatUser.onNext(model);
                IUserModel self = sdkContext.getCurrentUser();
                if (self != null && model.to != null && self.getUserId().equals(model.to.userId)) {
                    forbidChatSelf.onNext(model.duration > 0);
                }
            }
        }));
        subscriptions.add(roomServer.getObservableOfBroadcastReceive().subscribe(new Action1<LPJsonModel>() {
            @Override
            public void call(LPJsonModel model) {
                if (model.data != null && model.data.has("key")) {
                    broadcastRev.onNext(new LPKVModel(model.data.get("key").getAsString(), model.data.get("value")));
                }
            }
        }));
    }

    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        return cloudRecordStatus;
    }

    public Observable<Boolean> getObservableOfForbidAllChatStatus() {
        return forbidAllChatStatus;
    }

    public Observable<Boolean> getObservableOfPlayMedia() {
        return playMedia;
    }

    public Observable<LPRoomForbidChatModel> getPublishSubjectForbidChatUser() {
        return forbidChatUser;
    }

    public Observable<Boolean> getPublishSubjectForbidChatSelf() {
        return forbidChatSelf;
    }

    public Observable<LPKVModel> getPublishSubjectForBroadcastRev() {
        return broadcastRev;
    }

    public Observable<LPResRoomUserInModel> getPublishSubjectUserIn() {
        return userIn;
    }

    public Observable<LPResRoomUserOutModel> getPublishSubjectUserOut() {
        return userOut;
    }

    public Observable<Integer> getPublishSubjectUserCount() {
        return userCount;
    }

    public Observable<Void> getPublishSubjectClassSwitch() {
        return classSwitch;
    }

    public void onDestroy() {
        subscriptions.clear();
    }
}
