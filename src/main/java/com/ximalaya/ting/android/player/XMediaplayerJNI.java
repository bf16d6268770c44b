package com.ximalaya.ting.android.player;

/**
 * Names shared by the player's downloaders.
 */
public class XMediaplayerJNI {
    public static String Tag = "XMediaPlayer";
}
