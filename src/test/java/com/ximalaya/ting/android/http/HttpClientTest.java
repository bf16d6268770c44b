/*
 * Runs HttpClient against a local JDK HttpServer that answers every path with the same JSON. Two
 * synchronous execute calls fill the cache for a PERSISTENT request and make a DISABLED one. After
 * the server stops, loadWithOption fetches each again through load. The PERSISTENT request comes
 * back tagged cache with its parsed body, and the DISABLED one comes back with status -1 and no
 * body.
 */
package com.ximalaya.ting.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.request.RequestListener;
import com.ximalaya.ting.android.request.http.CachePolicy;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;
import com.ximalaya.ting.android.request.http.client.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** legacy-http: a fetched answer is kept, and served when the network fails; DISABLED requests are not kept. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * Fields match the JSON keys the server sends; the test reads msg.
     */
    public static class Bean {
        int ret;
        String msg;
    }

    /** Waits for the answer the client posts to the main thread; success or error, whichever comes. */
    private static HttpResponse load(HttpClient client, ApiRequest request) throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result back to this method.
        final HttpResponse[] answer = new HttpResponse[1];
        client.loadWithOption(request, new RequestListener<HttpRequest, HttpResponse>() {
            @Override
            public void onStart(HttpRequest key) {
            }

            @Override
            public void onProgress(HttpRequest key, long soFarBytes, long totalBytes) {
            }

            @Override
            public void onSuccess(HttpRequest key, HttpResponse result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(HttpRequest key, HttpResponse error) {
                answer[0] = error;
            }
        }, true);
        // Up to 100 polls, 50 ms apart, about five seconds, idling the main looper each time so a
        // posted callback can run. If nothing arrives, null is returned.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    @Test
    public void failedFetchFallsBackToTheCachedAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"ret\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpClient client = new HttpClient(RuntimeEnvironment.getApplication(), "test", null, null, null);

        HttpResponse first = client.execute(ApiRequest.create(base + "/config", CachePolicy.PERSISTENT, Bean.class, null));
        // A live fetch is tagged network, unlike the cache tag expected once the server is gone.
        assertEquals("network", first.getTag().getName());
        client.execute(ApiRequest.create(base + "/live", CachePolicy.DISABLED, Bean.class, null));
        // stop(0) stops the server at once, so later requests to this base cannot connect.
        server.stop(0);

        HttpResponse offline = load(client, ApiRequest.create(base + "/config", CachePolicy.PERSISTENT, Bean.class, null));
        assertEquals("cache", offline.getTag().getName());
        assertEquals("ok", ((Bean) offline.getBody()).msg);
        HttpResponse disabled = load(client, ApiRequest.create(base + "/live", CachePolicy.DISABLED, Bean.class, null));
        // A DISABLED request was never kept, so the failed fetch has no cached answer and reports
        // -1.
        assertEquals(-1, disabled.getStatusCode());
        assertNull(disabled.getBody());
    }
}
