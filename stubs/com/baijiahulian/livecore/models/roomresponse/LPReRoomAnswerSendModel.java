// Stand-in for the live SDK class com.baijiahulian.livecore.models.roomresponse.LPReRoomAnswerSendModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models.roomresponse;

public class LPReRoomAnswerSendModel extends LPResRoomModel {
}
