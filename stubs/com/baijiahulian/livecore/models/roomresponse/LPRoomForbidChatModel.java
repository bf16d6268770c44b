// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPRoomForbidChatModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPRoomForbidChatModel extends LPResRoomModel implements com.baijiahulian.livecore.models.imodels.IForbidChatModel {
    public com.baijiahulian.livecore.models.LPUserModel to;
    public long duration;
}
