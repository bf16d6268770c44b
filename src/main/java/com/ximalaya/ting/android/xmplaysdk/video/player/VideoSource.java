/*
 * Describes one video: an immutable key, a playback url, a name, a duration, and an optional list
 * of ResolutionItem segments with one selected item. The duration starts at -1 until it is set.
 * Segments are appended in call order to a list created on first use.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmplaysdk.video.model.ResolutionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 每一个视频就是一个VideoSource，每个VideoSource都有一个key值
 *
 */
public class VideoSource {

    /**
     * 视频唯一标识
     */
    public final String key;

    /**
     * 视频播放路径
     */
    public String url;

    /**
     * 视频标题
     */
    private String name;

    /**
     * Set to -1 in the constructor and changed only through setDuration.
     */
    private long duration;

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 分段
     */
    @Nullable
    public List<ResolutionItem> segments;
    /**
     * Stored separately from the segments list; setting it does not check that the item is in the
     * list.
     */
    private ResolutionItem selectedSegment;

    public ResolutionItem getSelectedSegment() {
        return selectedSegment;
    }

    public void setSelectedSegment(ResolutionItem seg) {
        this.selectedSegment = seg;
    }

    public VideoSource(String title, String key, String url) {
        this.name = title;
        this.key = key;
        this.url = url;
        this.duration = -1;
    }

    /**
     * The quality argument is stored in the item's index field. The segments list stays null until
     * the first call.
     */
    public void addSegment(int id, int quality, long duration, String url) {
        if (segments == null) {
            segments = new ArrayList<>();
        }
        ResolutionItem segment = new ResolutionItem();
        segment.id = id;
        segment.index = quality;
        segment.duration = duration;
        segment.url = url;
        segments.add(segment);
    }

    public void addUrlSegment(String url, long totalDurarion) {
        // Adds a single segment with id 0 and quality 0 that covers the whole url.
        addSegment(0, 0, totalDurarion, url);
    }

    public boolean isRemote() {
        // Matches the scheme text anywhere in the url, not only as a prefix; a null or empty url,
        // or any other scheme such as rtmp, is not counted as remote.
        return !TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"));
    }
}
