/*
 * Estimates how much of an HLS stream has been downloaded, as a percentage of the selected
 * variant's total duration. While state is 1, open/append/parse feed playlist bytes to a
 * PlaylistParser: a master playlist yields variant entries, and opening one of their URLs and
 * parsing its bytes fills that variant's segments. seek(url) switches to state 2 and starts from
 * the seconds already on disk, using CacheIndex entries plus the full duration of all earlier
 * segments. setTotalBytes and addProgress then add each downloaded byte's share of the current
 * segment's duration, and getPercent divides by the total.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import com.ximalaya.ting.android.xmplaysdk.video.cache.CacheEntry;
import com.ximalaya.ting.android.xmplaysdk.video.cache.CacheIndex;
import com.ximalaya.ting.android.xmplaysdk.video.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;

public class HlsCacheTracker {
    private PlaylistParser parser;
    private Segment currentSegment;
    private double downloadedSeconds;
    private int state = 0; // 0 - idle, 1 - loading playlist, 2 - loading segments
    private long totalBytes;

    /**
     * The parser is kept when a playlist is already loading, so the variants parsed from a master
     * playlist stay available when a variant playlist is opened next. Otherwise a fresh parser
     * drops them.
     */
    public void open(String url) {
        if (state != 1) {
            parser = new PlaylistParser();
        }
        state = 1;
        parser.selectPlaylist(url);
    }

    public void append(byte[] data, int size) {
        if (state != 1) {
            return;
        }
        parser.appendData(data, size);
    }

    public void parse() {
        if (state != 1) {
            return;
        }
        downloadedSeconds = 0.0;
        currentSegment = null;
        parser.parsePlaylist();
    }

    /**
     * If the URL is the segment right after the current one, the accumulated seconds carry over.
     * Any other URL recomputes them from the cache.
     */
    public void seek(String url) {
        state = 2;
        totalBytes = 0;
        if (currentSegment != null) {
            ArrayList<Segment> segments = currentSegment.playlist.segments;
            if (currentSegment.index < segments.size() - 1) {
                Segment segment = currentSegment.playlist.segments.get(currentSegment.index + 1);
                if (segment.url.equals(url)) {
                    // next segment
                    currentSegment = segment;
                    return;
                }
            }
        }

        downloadedSeconds = 0.0;

        Segment segment = parser.findSegment(url);
        if (segment == null) {
            return;
        }
        CacheIndex cacheIndex = new CacheIndex();
        cacheIndex.open();
        // count the cached bytes of the consecutive segments starting at this one
        for (int i = segment.index; i < segment.playlist.segments.size(); i++) {
            Segment s = segment.playlist.segments.get(i);
            CacheEntry entry = cacheIndex.getEntry(TimeFormatter.toCacheKey(s.url));
            if (entry == null) {
                break;
            }

            File dir = new File(NetworkManager.getInstance().getCacheDir(), entry.getDirName());
            if (!dir.exists()) {
                break;
            }
            File[] files = dir.listFiles();
            if (files == null) {
                break;
            }
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            downloadedSeconds += 1.0 * total * s.duration / entry.getTotalSize();
            if (total != entry.getTotalSize()) {
                break;
            }
        }
        // All segments before the sought one are counted as fully downloaded.
        for (int i = 0; i < segment.index; i++) {
            downloadedSeconds += segment.playlist.segments.get(i).duration;
        }

        currentSegment = segment;
        // The index is opened only after the null check, so the early return above leaves nothing
        // open.
        cacheIndex.close();
    }

    public void setTotalBytes(long bytes) {
        totalBytes = bytes;
    }

    public void addProgress(int size) {
        if (state != 2 || currentSegment == null) {
            return;
        }
        // Example: with a 10 s segment and totalBytes 2000000, a 50000-byte read adds 0.25 s.
        downloadedSeconds += 1.0 * size * currentSegment.duration / totalBytes;
    }

    public int getState() {
        return state;
    }

    public int getPercent() {
        if (currentSegment == null) {
            return 0;
        }
        // Example: 45 s downloaded of a 180 s playlist gives 25.
        return (int) (downloadedSeconds * 100 / currentSegment.playlist.totalDuration);
    }

    private static class PlaylistParser {
        private ArrayList<Playlist> playlists;
        private byte[] data;
        private Playlist selectedPlaylist;

        /**
         * Clears the byte buffer for the next playlist. The selection changes only when the URL
         * matches a parsed variant; otherwise the previous selection, possibly null, stays.
         */
        void selectPlaylist(String url) {
            data = null;
            if (playlists == null) {
                return;
            }
            for (Playlist playlist : playlists) {
                if (playlist.url.equals(url)) {
                    selectedPlaylist = playlist;
                    break;
                }
            }
        }

        /**
         * Concatenates each read onto the bytes gathered so far, so parsePlaylist sees the whole
         * body.
         */
        void appendData(byte[] buffer, int bytesRead) {
            if (data == null) {
                data = new byte[bytesRead];
                System.arraycopy(buffer, 0, data, 0, bytesRead);
            } else {
                byte[] combined = new byte[data.length + bytesRead];
                System.arraycopy(data, 0, combined,0, data.length);
                System.arraycopy(buffer, 0, combined, data.length,bytesRead);
                data = combined;
            }
        }

        void parsePlaylist() {
            if (data == null) {
                return;
            }
            // Decoded with the platform default charset.
            String content = new String(data);
            // Any body mentioning .m3u8 is treated as a master playlist. Every line that contains
            // it becomes a variant URL, and the result replaces the earlier list.
            if (content.contains(".m3u8")) {
                playlists = new ArrayList<>();
                for (String line: content.split("\r?\n")) {
                    if (line.contains(".m3u8")) {
                        Playlist playlist = new Playlist(line);
                        playlists.add(playlist);
                    }
                }
                return;
            }

            if (!content.contains(".ts") || selectedPlaylist == null) {
                return;
            }

            final String key = "#EXTINF:";
            double duration = 0;
            double totalDuration = 0;
            int index = 0;
            for (String line: content.split("\r?\n")) {
                if (line.startsWith(key)) {
                    // Takes the number between the tag and the first comma. For example,
                    // "#EXTINF:10.0," or "#EXTINF:10.0,Intro" gives 10.0.
                    String value = line.substring(key.length());
                    int comma = value.indexOf(',');
                    if (comma >= 0) {
                        value = value.substring(0, comma);
                    }
                    duration = Double.parseDouble(value.trim());
                } else if (line.contains(".ts")) {
                    // The duration comes from the latest #EXTINF line, and index is the segment's
                    // position, which seek uses to find the next one.
                    Segment segment = new Segment(line, duration, index, selectedPlaylist);
                    totalDuration += duration;
                    // Segments go to the playlist chosen by selectPlaylist; without a matched
                    // variant URL they are not kept.
                    selectedPlaylist.segments.add(segment);
                    index++;
                }
            }
            selectedPlaylist.totalDuration = totalDuration;
        }

        /**
         * Linear search through every variant, returning the first segment whose URL matches
         * exactly.
         */
        Segment findSegment(String url) {
            if (playlists == null) {
                return null;
            }
            for (Playlist playlist: playlists) {
                for (Segment segment: playlist.segments) {
                    if (segment.url.equals(url)) {
                        return segment;
                    }
                }
            }
            return null;
        }
    }

    private static class Playlist {
        final ArrayList<Segment> segments;
        final String url;
        double totalDuration;

        private Playlist(String url) {
            this.segments = new ArrayList<>();
            this.url = url;
        }
    }

    private static class Segment {
        final String url;
        final double duration;
        Playlist playlist;
        int index;

        private Segment(String url, double duration, int index, Playlist playlist) {
            this.url = url;
            this.duration = duration;
            this.index = index;
            this.playlist = playlist;
        }
    }
}
