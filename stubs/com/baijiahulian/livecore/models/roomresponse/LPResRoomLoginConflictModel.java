// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPResRoomLoginConflictModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPResRoomLoginConflictModel extends LPResRoomModel implements com.baijiahulian.livecore.models.imodels.ILoginConflictModel {
}
