// Stand-in for the live SDK class com.baijiahulian.livecore.models.LPJsonModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models;

import com.google.gson.JsonObject;

public class LPJsonModel {
    public JsonObject data;
}
