// Stand-in for the live SDK class com.baijiahulian.livecore.launch.LPLaunchListener (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.launch;

public interface LPLaunchListener {
    void onLaunchSteps(int step, int totalSteps);

    void onLaunchError(com.baijiahulian.livecore.context.LPError error);

    void onLaunchSuccess(com.baijiahulian.livecore.context.LiveRoom liveRoom);
}
