package com.ximalaya.xmlyeducation.pages.videocourse;

import com.ximalaya.ting.android.xmplaysdk.video.model.ResolutionItem;

import java.util.ArrayList;

import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;

/**
 * VideoSource that also carries PlayerOptions. Name, url and id go to the superclass unchanged.
 */
public class VideoCoursePlayItem extends VideoSource implements PlayerOptions {
    public VideoCoursePlayItem(String name, String url, String id) {
        super(name, url, id);
    }

    /**
     * Adds a selectable definition (its key, shown label and size) to the segments the player offers.
     */
    public void addDefinition(String definition, String label, long size) {
        if (segments == null) {
            segments = new ArrayList<>();
        }
        ResolutionItem item = new ResolutionItem();
        item.definition = definition;
        item.label = label;
        item.size = size;
        segments.add(item);
    }
}
