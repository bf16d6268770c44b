// Stand-in for the live SDK class com.baijiahulian.livecore.models.LPMessageModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models;

public class LPMessageModel {
    public String content;
    public LPUserModel from;

    public String getContent() {
        return content;
    }

    public LPUserModel getFrom() {
        return from;
    }
}
