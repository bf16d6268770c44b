// Stand-in for the live SDK class com.baijiahulian.livecore.context.OnLiveRoomListener (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.context;

public interface OnLiveRoomListener {
    void onError(LPError error);
}
