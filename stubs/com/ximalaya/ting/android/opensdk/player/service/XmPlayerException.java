// Stand-in for the audio player SDK's XmPlayerException (com.ximalaya.ting.android.opensdk, not served):
// a player error with the media player's code.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    private final int what;

    public XmPlayerException(int what, String message) {
        super(message);
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
