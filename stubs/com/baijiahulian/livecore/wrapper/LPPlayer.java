// Stand-in for the live SDK class com.baijiahulian.livecore.wrapper.LPPlayer (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.wrapper;

public interface LPPlayer {
}
