// Stand-in for the live SDK class com.baijiahulian.livecore.listener.OnPhoneRollCallListener (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.listener;

public interface OnPhoneRollCallListener {
}
