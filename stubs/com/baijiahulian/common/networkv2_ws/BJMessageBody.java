// Stand-in for the live SDK class com.baijiahulian.common.networkv2_ws.BJMessageBody (the SDK is not served); only what the app calls.
package com.baijiahulian.common.networkv2_ws;

public class BJMessageBody {
    public final String content;

    public BJMessageBody(String content) {
        this.content = content;
    }
}
