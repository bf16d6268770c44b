// Stand-in for the player SDK class com.baijiahulian.player.bean.VideoItem (the SDK is not served); only what the app calls.
package com.baijiahulian.player.bean;

/** What the player plays: the video, and the ads shown before it. */
public class VideoItem {
    @com.google.gson.annotations.SerializedName("video_url")
    public String videoUrl;
    public String startVideo;
    public AdInfo ad;

    public static class AdInfo {
        public AdItem[] start;
    }

    public static class AdItem {
        public String imageUrl;
    }
}
