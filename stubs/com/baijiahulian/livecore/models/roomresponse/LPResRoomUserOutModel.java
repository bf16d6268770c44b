// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomUserOutModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomUserOutModel extends LPResRoomModel {
    @com.google.gson.annotations.SerializedName("user_id")
    public String userId;
}
