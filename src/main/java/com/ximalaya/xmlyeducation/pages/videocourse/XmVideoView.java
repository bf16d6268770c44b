/*
 * VideoView whose only change is reporting isCustomized() as true; VideoPlayerImpl.createVideoView
 * returns it.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.content.Context;

import com.ximalaya.ting.android.xmplaysdk.video.player.VideoView;

public class XmVideoView extends VideoView {
    public XmVideoView(Context context) {
        super(context);
    }

    @Override
    protected boolean isCustomized() {
        return true;
    }
}
