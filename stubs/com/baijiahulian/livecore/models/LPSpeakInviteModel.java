// Stand-in for the live SDK class com.baijiahulian.livecore.models.LPSpeakInviteModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models;

public class LPSpeakInviteModel {
}
