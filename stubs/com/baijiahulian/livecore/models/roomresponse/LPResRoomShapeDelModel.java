// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomShapeDelModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomShapeDelModel extends LPResRoomModel {
    @com.google.gson.annotations.SerializedName("doc_id")
    public String docId;
    public int page;
    @com.google.gson.annotations.SerializedName("shape_id")
    public String shapeId;
}
