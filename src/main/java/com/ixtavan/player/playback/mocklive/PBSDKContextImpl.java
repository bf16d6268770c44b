/*
 * The constructor wraps the engine in one LPMockRoomServer, returned both as room server and as
 * chat server. It builds a fixed local student as the current user and subscribes to user-in
 * events to record the teacher. The global and media view models and the notification manager are
 * created on first request and then reused. onDestroy ends the teacher subscription and destroys
 * only the view models that were created.
 */
package com.ixtavan.player.playback.mocklive;

import android.content.Context;

import com.ixtavan.player.playback.mockserver.LPMockRoomServer;
import com.ixtavan.player.sae.SAEngine;
import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.context.LPSDKContext;
import com.baijiahulian.livecore.context.OnLiveRoomListener;
import com.baijiahulian.livecore.manager.LPNotificationManager;
import com.baijiahulian.livecore.models.LPUserModel;
import com.baijiahulian.livecore.models.imodels.IUserModel;
import com.baijiahulian.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiahulian.livecore.network.ChatServer;
import com.baijiahulian.livecore.network.RoomServer;
import com.baijiahulian.livecore.viewmodels.impl.LPGlobalViewModel;
import com.baijiahulian.livecore.viewmodels.impl.LPMediaViewModel;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The SDK context of a playback room: one mock server, fed by the engine, stands for both the
 * room server and the chat server. The viewer is a local student; the teacher is whoever the
 * recording shows coming in as teacher.
 */
public class PBSDKContextImpl implements LPSDKContext {

    private Context context;
    private LPMockRoomServer mockRoomServer;
    private LPGlobalViewModel globalViewModel;
    private LPMediaViewModel mediaViewModel;
    private LPNotificationManager notificationManager;
    private OnLiveRoomListener errorListener;
    private LPUserModel currentUser;
    private IUserModel teacherUser;
    private Subscription teacherSubscription;

    public PBSDKContextImpl(Context context, SAEngine engine) {
        this.context = context;
        mockRoomServer = new LPMockRoomServer(engine);
        currentUser = new LPUserModel();
        // A fixed id of "-1" and a fixed display name mark the local viewer.
        currentUser.userId = "-1";
        currentUser.name = "回放观众";
        currentUser.type = LPConstants.LPUserType.Student;
        // The subscription is kept so onDestroy can end it.
        teacherSubscription = mockRoomServer.getObservableOfUserIn().subscribe(new Action1<LPResRoomUserInModel>() {
            @Override
            public void call(LPResRoomUserInModel model) {
                // Each later teacher user-in replaces the earlier one; until the first arrives,
                // getTeacherUser returns null.
                if (model.getUser() != null && model.getUser().getType() == LPConstants.LPUserType.Teacher) {
                    teacherUser = model.getUser();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors on the user-in stream go to the error listener only if one is set by
                // then; otherwise they are dropped.
                if (errorListener != null) {
                    errorListener.onError(new LPError(-1, String.valueOf(throwable.getMessage())));
                }
            }
        });
    }

    @Override
    public void setErrorListener(OnLiveRoomListener listener) {
        errorListener = listener;
    }

    @Override
    public RoomServer getRoomServer() {
        // Room and chat traffic both come from the same mock server.
        return mockRoomServer;
    }

    @Override
    public ChatServer getChatServer() {
        return mockRoomServer;
    }

    @Override
    public LPGlobalViewModel getGlobalVM() {
        // Created on first call with this context, so it sees the mock server above.
        if (globalViewModel == null) {
            globalViewModel = new LPGlobalViewModel(this);
        }
        return globalViewModel;
    }

    @Override
    public LPMediaViewModel getMediaVM() {
        if (mediaViewModel == null) {
            mediaViewModel = new LPMediaViewModel(this);
        }
        return mediaViewModel;
    }

    @Override
    public IUserModel getCurrentUser() {
        return currentUser;
    }

    @Override
    public IUserModel getTeacherUser() {
        return teacherUser;
    }

    @Override
    public LPNotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new LPNotificationManager();
        }
        return notificationManager;
    }

    @Override
    public void onDestroy() {
        // Stops teacher tracking before the view models are destroyed.
        teacherSubscription.unsubscribe();
        if (globalViewModel != null) {
            globalViewModel.onDestroy();
        }
        if (mediaViewModel != null) {
            mediaViewModel.onDestroy();
        }
    }
}
