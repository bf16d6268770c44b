package com.ximalaya.xmlyeducation.pages.videocourse;

import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;

/**
 * VideoSource that also carries PlayerOptions. Name, url and id go to the superclass unchanged.
 */
public class VideoCoursePlayItem extends VideoSource implements PlayerOptions {
    public VideoCoursePlayItem(String name, String url, String id) {
        super(name, url, id);
    }
}
