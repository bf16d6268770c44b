// Stand-in for the live SDK class com.baijiahulian.livecore.models.responsedebug.LPRoomDebugDataModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.responsedebug;

public class LPRoomDebugDataModel {
}
