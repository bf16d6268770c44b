// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomModel {
    @com.google.gson.annotations.SerializedName("message_type")
    public String messageType;
}
