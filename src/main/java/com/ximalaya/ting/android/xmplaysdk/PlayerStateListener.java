package com.ximalaya.ting.android.xmplaysdk;

/**
 * Told by the video view when it starts and stops loading: View.VISIBLE while loading, View.GONE
 * once frames play.
 */
public interface PlayerStateListener {
    void setCoverProgressVisible(int visible);
}
