// Stand-in for the live SDK class com.baijiahulian.livecore.models.LPKVModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models;

import com.google.gson.JsonElement;

public class LPKVModel {
    public String key;
    public JsonElement value;

    public LPKVModel(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }
}
