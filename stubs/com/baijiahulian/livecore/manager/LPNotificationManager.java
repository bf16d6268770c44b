// Stand-in for the live SDK class com.baijiahulian.livecore.manager.LPNotificationManager (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.manager;

public class LPNotificationManager {
}
