// Stand-in for the live SDK class com.baijiahulian.livecore.launch.LPEnterRoomNative (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.launch;

public class LPEnterRoomNative {
    public static class LPPartnerConfig {
    }
}
