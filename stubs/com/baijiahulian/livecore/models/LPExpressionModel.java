// Stand-in for the live SDK class com.baijiahulian.livecore.models.LPExpressionModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.models;

public class LPExpressionModel {
    public String key;
    public String name;
    public String url;
}
