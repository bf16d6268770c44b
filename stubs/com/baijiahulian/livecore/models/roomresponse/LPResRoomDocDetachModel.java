// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomDocDetachModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomDocDetachModel extends LPResRoomModel {
}
