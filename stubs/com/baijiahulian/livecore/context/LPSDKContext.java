// Stand-in for the live SDK interface com.baijiahulian.livecore.context.LPSDKContext (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.context;

import com.baijiahulian.livecore.manager.LPNotificationManager;
import com.baijiahulian.livecore.models.imodels.IUserModel;
import com.baijiahulian.livecore.network.ChatServer;
import com.baijiahulian.livecore.network.RoomServer;
import com.baijiahulian.livecore.viewmodels.impl.LPGlobalViewModel;
import com.baijiahulian.livecore.viewmodels.impl.LPMediaViewModel;

/** What a room's view models share: the servers, the users and the room-wide view models. */
public interface LPSDKContext {
    void setErrorListener(OnLiveRoomListener listener);

    RoomServer getRoomServer();

    ChatServer getChatServer();

    LPGlobalViewModel getGlobalVM();

    LPMediaViewModel getMediaVM();

    IUserModel getCurrentUser();

    IUserModel getTeacherUser();

    LPNotificationManager getNotificationManager();

    void onDestroy();
}
