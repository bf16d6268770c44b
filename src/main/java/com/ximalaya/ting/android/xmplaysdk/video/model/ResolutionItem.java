package com.ximalaya.ting.android.xmplaysdk.video.model;

/**
 * One resolution (definition) of a video: its url, duration and the label shown to the user.
 */
public class ResolutionItem {
    public int id;
    public int index;
    public long duration;
    public String url;
    public String label;
    public String name;
    public long size;
    public String definition;
}
