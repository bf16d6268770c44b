// Stand-in for the live SDK class com.baijiahulian.livecore.viewmodels.impl.LPOnlineUsersViewModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels.impl;

import com.baijiahulian.livecore.context.LPSDKContext;
import com.baijiahulian.livecore.viewmodels.OnlineUserVM;
import com.baijiahulian.livecore.viewmodels.SpeakQueueVM;

/** Plain stand-in: the user list is not shown here. */
public class LPOnlineUsersViewModel implements OnlineUserVM {
    public LPOnlineUsersViewModel(LPSDKContext sdkContext, LPGlobalViewModel globalViewModel, SpeakQueueVM speakQueueVM) {
    }

    @Override
    public void destroy() {
    }
}
