// Stand-in for the audio player SDK's PlayerNetParam (com.ximalaya.ting.android.opensdk, not served):
// the user and cookie the player sends with its requests.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class PlayerNetParam {
    public long uid;
    public String cookie;
}
