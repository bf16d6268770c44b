// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomCodeOnlyModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomCodeOnlyModel extends LPResRoomModel implements com.baijiahulian.livecore.models.imodels.IFreeCallResultModel {
    public int code;
}
