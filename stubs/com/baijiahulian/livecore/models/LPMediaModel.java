// Stand-in for the live SDK class com.baijiahulian.livecore.models.LPMediaModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPMediaModel {
    public LPUserModel user;
    @SerializedName("video_on")
    public boolean videoOn;
    @SerializedName("audio_on")
    public boolean audioOn;

    public LPUserModel getUser() {
        return user;
    }
}
