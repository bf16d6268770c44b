// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomUserCountModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomUserCountModel extends LPResRoomModel {
    @com.google.gson.annotations.SerializedName("user_count")
    public int userCount;
}
