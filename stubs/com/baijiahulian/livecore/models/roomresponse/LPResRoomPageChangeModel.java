// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomPageChangeModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomPageChangeModel extends LPResRoomModel {
}
