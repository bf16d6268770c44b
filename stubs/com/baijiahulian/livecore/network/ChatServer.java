// Stand-in for the live SDK interface com.baijiahulian.livecore.network.ChatServer (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.network;

import com.baijiahulian.livecore.models.LPMessageDataModel;
import com.baijiahulian.livecore.models.LPMessageModel;
import com.baijiahulian.livecore.models.LPUserModel;
import com.baijiahulian.livecore.models.imodels.IUserModel;

import java.util.HashMap;

import rx.Observable;

public interface ChatServer {
    Observable<LPMessageModel> getObservableOfReceiveMessage();

    void sendMessage(String message, LPMessageDataModel contentImage, LPUserModel userModel, IUserModel toUserModel, String userName);

    void sendMessage(String msg, LPUserModel toUser, IUserModel fromUser, String configId, HashMap<String, String> extraInfo);
}
