/*
 * Feeds a master playlist and its one variant playlist to HlsCacheTracker, then checks the
 * percentage of playing time it reports as cached. The variant lists three segments of 10, 10 and
 * 20 seconds, 40 seconds in all. seek names the segment being downloaded, and the share of that
 * segment's bytes downloaded adds its time pro rata. A segment not in the playlists counts
 * nothing. CRLF line ends and titled EXTINF entries parse the same way as plain ones.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** hls-download: the cached share of an HLS stream from its playlists and segment downloads. */
@RunWith(RobolectricTestRunner.class)
public class HlsCacheTrackerTest {
    private final HlsCacheTracker tracker = new HlsCacheTracker();

    @Before
    public void setUp() {
        VideoConfig.context = RuntimeEnvironment.getApplication();
        feed("http://127.0.0.1/v/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nhttp://127.0.0.1/v/hd.m3u8\n");
        feed("http://127.0.0.1/v/hd.m3u8", "#EXTM3U\n#EXTINF:10.0,\nhttp://127.0.0.1/v/0.ts\n#EXTINF:10.0,\n"
                + "http://127.0.0.1/v/1.ts\n#EXTINF:20.0,\nhttp://127.0.0.1/v/2.ts\n#EXT-X-ENDLIST\n");
    }

    /**
     * Each playlist goes through the same open, append and parse steps, keyed by its URL.
     */
    private void feed(String url, String text) {
        tracker.open(url);
        byte[] data = text.getBytes();
        tracker.append(data, data.length);
        tracker.parse();
    }

    @Test
    public void segmentsBeforeTheSeekCountAsLoadedAndDownloadsAddProRata() {
        // Seeking to segment 1 counts segment 0 as loaded: 10 of 40 s gives 25.
        tracker.seek("http://127.0.0.1/v/1.ts");
        assertEquals(25, tracker.getPercent());
        tracker.setTotalBytes(1000);
        tracker.addProgress(500);
        // 500 of 1000 bytes is half of the 10 s segment: 10 + 5 = 15 of 40 s is 37.5, reported as
        // 37.
        assertEquals(37, tracker.getPercent());
        tracker.seek("http://127.0.0.1/v/2.ts");
        tracker.setTotalBytes(2000);
        tracker.addProgress(2000);
        // 87 fits 35 of 40 s: 10 s for segment 0, the 5 s already downloaded of segment 1, and all
        // 20 s of segment 2 (2000 of 2000 bytes).
        assertEquals(87, tracker.getPercent());
    }

    @Test
    public void unknownSegmentLeavesNothingCounted() {
        // The URL is in no parsed playlist, so nothing counts, not even earlier segments.
        tracker.seek("http://127.0.0.1/other/0.ts");
        assertEquals(0, tracker.getPercent());
    }

    @Test
    public void titledEntriesAndCrlfLinesParseTheSame() {
        // Replaces both playlists with CRLF versions, one entry titled Intro. The same seek must
        // still give 25.
        feed("http://127.0.0.1/v/master.m3u8", "#EXTM3U\r\n#EXT-X-STREAM-INF:BANDWIDTH=800000\r\nhttp://127.0.0.1/v/hd.m3u8\r\n");
        feed("http://127.0.0.1/v/hd.m3u8", "#EXTM3U\r\n#EXTINF:10.0,Intro\r\nhttp://127.0.0.1/v/0.ts\r\n#EXTINF:10.0,\r\n"
                + "http://127.0.0.1/v/1.ts\r\n#EXTINF:20.0,\r\nhttp://127.0.0.1/v/2.ts\r\n#EXT-X-ENDLIST\r\n");
        tracker.seek("http://127.0.0.1/v/1.ts");
        assertEquals(25, tracker.getPercent());
    }
}
