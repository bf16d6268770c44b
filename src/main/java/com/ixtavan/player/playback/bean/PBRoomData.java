/*
 * Gson maps the playback server's room info onto these fields, using the snake_case names in
 * @SerializedName. The transient fields are never read from or written to JSON and are filled in
 * locally, as UnzipSignalTask does for local files.
 */
package com.ixtavan.player.playback.bean;

import com.baijiahulian.player.bean.VideoItem;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/** A recorded class: its media, its signal files and where they are on disk. */
public class PBRoomData extends VideoItem {
    @SerializedName("partner_config")
    public PartnerConfig partnerConfig;
    public Signal signal;
    @SerializedName("audio_url")
    public String audioUrl;
    @SerializedName("package_signal")
    public PackageSignal packageSignal;
    @SerializedName("ppt_files")
    public HashMap<String, String> pptFiles;
    /**
     * Transient, so Gson leaves it null; only local code can set it.
     */
    public transient String offlineVideoPath;

    public static class PartnerConfig {
        @SerializedName("cdn_host_fallbacks")
        public List<String> cdnHostFallbacks;
        @SerializedName("cdn_host_default")
        public String cdnHostDefault;
    }

    public static class Signal {
        public SignalFile all;
        public SignalFile expression;
        @SerializedName("expression_dir")
        public SignalFile expressionDir;
    }

    public static class SignalFile {
        public String url;
        /**
         * Transient like offlineVideoPath; set when the file sits on disk.
         */
        public transient File localFile;
    }

    public static class PackageSignal {
        @SerializedName("package_url")
        public String packageUrl;
    }
}
