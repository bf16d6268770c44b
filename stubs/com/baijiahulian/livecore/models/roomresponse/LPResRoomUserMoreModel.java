// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomUserMoreModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomUserMoreModel extends LPResRoomModel {
    @com.google.gson.annotations.SerializedName("user_list")
    public java.util.List<com.baijiahulian.livecore.models.LPUserModel> userList;
}
