// Stand-in for the live SDK class com.baijiahulian.livecore.models.LPPresenterChangeModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPPresenterChangeModel {
    @SerializedName("presenter_id")
    public String presenterId;
}
