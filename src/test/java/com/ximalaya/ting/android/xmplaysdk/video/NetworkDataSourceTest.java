package com.ximalaya.ting.android.xmplaysdk.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

/** video-sdk: a video served on 127.0.0.1 read through the fetcher, then again from its cache. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDataSourceTest {
    private final byte[] video = new byte[300000];
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        VideoConfig.context = RuntimeEnvironment.getApplication();
        NetworkManager.getInstance().setAllowUseMobileNetwork(true);
        for (int i = 0; i < video.length; i++) {
            // The value at each index is i * 7 cut to a byte, so bytes copied from a wrong offset
            // differ: index 1000 gives 7000, stored as 88.
            video[i] = (byte) (i * 7);
        }
        // Port 0 lets the system choose a free port, which is read back into the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lesson.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // All non-digits are stripped, which reads the open-ended form: "bytes=1000-" gives
            // 1000. No header means offset 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (video.length - 1) + "/" + video.length);
            // Always 206, with the bytes from the offset to the end. From 1000 that is 299000
            // bytes, with Content-Range bytes 1000-299999/300000.
            exchange.sendResponseHeaders(206, video.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video, from, video.length - from);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/lesson.mp4";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Reads 64 KiB chunks at consecutive positions until readAt returns 0 or less. The copy is cut
     * to the bytes actually read, so a short read shows up as a length mismatch.
     */
    private byte[] readAll(NetworkDataSource source) throws Exception {
        byte[] all = new byte[video.length];
        int pos = 0;
        int read;
        byte[] buffer = new byte[65536];
        while ((read = source.readAt(pos, buffer, 0, buffer.length)) > 0) {
            System.arraycopy(buffer, 0, all, pos, read);
            pos += read;
        }
        source.close();
        return Arrays.copyOf(all, pos);
    }

    @Test
    public void readsTheServedBytesThenServesThemFromTheCache() throws Exception {
        assertArrayEquals(video, readAll(new NetworkDataSource(url)));
        // With the server stopped, the second source can only answer from what the first read
        // cached.
        server.stop(0);
        NetworkDataSource cached = new NetworkDataSource(url);
        byte[] buffer = new byte[1000];
        assertEquals(1000, cached.readAt(200000, buffer, 0, buffer.length));
        assertArrayEquals(Arrays.copyOfRange(video, 200000, 201000), buffer);
        cached.close();
    }

    @Test
    public void seekingBackAfterReadingForwardReturnsTheEarlierBytes() throws Exception {
        NetworkDataSource source = new NetworkDataSource(url);
        byte[] buffer = new byte[65536];
        // Reading forward past 250000 moves the source well beyond offset 1000 before the backward
        // read.
        for (int pos = 0; pos < 250000; ) {
            pos += source.readAt(pos, buffer, 0, buffer.length);
        }
        assertEquals(1000, source.readAt(1000, buffer, 0, 1000));
        assertArrayEquals(Arrays.copyOfRange(video, 1000, 2000), Arrays.copyOf(buffer, 1000));
        source.close();
    }

    @Test(expected = UrlForbiddenException.class)
    public void aForbiddenVideoFailsTheReadInsteadOfWaitingForAFreshUrl() throws Exception {
        server.createContext("/gone.mp4", exchange -> {
            // 403 with length -1 sends no body.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        // Passes only if readAt throws UrlForbiddenException for the 403 instead of blocking.
        new NetworkDataSource(url.replace("lesson", "gone")).readAt(0, new byte[1000], 0, 1000);
    }
}
