// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomShapeSingleModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomShapeSingleModel extends LPResRoomModel {
    @com.google.gson.annotations.SerializedName("doc_id")
    public String docId;
    public int page;
    public com.google.gson.JsonObject shape;
}
