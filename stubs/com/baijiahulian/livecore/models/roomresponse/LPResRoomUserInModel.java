// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomUserInModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomUserInModel extends LPResRoomModel implements com.baijiahulian.livecore.models.imodels.IUserInModel {
    public com.baijiahulian.livecore.models.LPUserModel user;

    @Override
    public com.baijiahulian.livecore.models.LPUserModel getUser() {
        return user;
    }
}
