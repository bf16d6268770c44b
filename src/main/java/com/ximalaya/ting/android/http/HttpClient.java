/*
 * Each request runs through fetch on a cached thread pool. For cached policies, a fresh cache hit
 * returns at once; otherwise send builds an OkHttp call, reads the body, parses it with a Gson
 * that has its own Integer, Long and Float adapters, and wraps the result in a ResponseInfo. For
 * cached requests, a successful result is stored and a failed one is replaced by any stored copy.
 * Listener callbacks run on the main thread, and isSuccess alone chooses between onSuccess and
 * onFailure. Reads and writes of the cache service lock on it.
 */
package com.ximalaya.ting.android.http;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.cache.CacheEntry;
import com.ximalaya.ting.android.cache.db.SqliteCache;
import com.ximalaya.ting.android.json.adapter.FloatTypeAdapter;
import com.ximalaya.ting.android.json.adapter.IntegerTypeAdapter;
import com.ximalaya.ting.android.json.adapter.LongTypeAdapter;
import com.ximalaya.ting.android.request.RequestListener;
import com.ximalaya.ting.android.request.http.CachePolicy;
import com.ximalaya.ting.android.request.http.CacheParams;
import com.ximalaya.ting.android.request.http.HttpFetcher;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;
import com.ximalaya.ting.android.request.http.ResponseInfo;
import com.ximalaya.ting.android.request.http.client.ErrorHandler;
import com.ximalaya.ting.android.request.http.client.interceptor.SetCookieInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's "http" service. Sends HttpRequests with OkHttp on a worker thread and answers on the
 * main thread: onSuccess for a 2xx response whose body parses into the request's response type,
 * onFailure with the error otherwise. Requests with a cache policy other than DISABLED are
 * answered from the cache while their last fetch is under five minutes old, are saved after a
 * successful fetch, and fall back to the cache when the network fails.
 */
public class HttpClient implements HttpFetcher {
    private final Context context;
    private final String channel;
    private final CacheParams cacheParams;
    private final ErrorHandler errorHandler;
    /**
     * Gets the URL and headers of every network response, whatever its status.
     */
    private final SetCookieInterceptor cookieHook;
    private final HttpCacheService cacheService;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * An unbounded cached pool, so each concurrent request can get its own thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Long.class, new LongTypeAdapter())
            .registerTypeAdapter(Float.class, new FloatTypeAdapter())
            .create();
    /**
     * Volatile because it can be set from any thread and is read by worker threads in send.
     */
    private volatile String systemInfo;

    public HttpClient(Context context, String channel, CacheParams cacheParams, ErrorHandler errorHandler,
                      SetCookieInterceptor cookieHook) {
        this.context = context;
        this.channel = channel;
        this.cacheParams = cacheParams;
        this.errorHandler = errorHandler;
        this.cookieHook = cookieHook;
        this.cacheService = new HttpCacheService(context, cacheParams);
    }

    /**
     * Sent as the User-Agent of every request that does not set its own; the channel until set.
     */
    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    @Override
    public void load(HttpRequest request, RequestListener<HttpRequest, HttpResponse> listener) {
        // load, enqueue and the listener form of execute all behave alike: asynchronous and
        // cache-first.
        loadWithOption(request, listener, false);
    }

    public void enqueue(HttpRequest request, RequestListener<HttpRequest, HttpResponse> listener) {
        loadWithOption(request, listener, false);
    }

    public void execute(HttpRequest request, RequestListener<HttpRequest, HttpResponse> listener) {
        loadWithOption(request, listener, false);
    }

    /**
     * With withoutCacheFirst the network is asked even when a fresh cached answer exists.
     */
    @Override
    public void loadWithOption(final HttpRequest request, final RequestListener<HttpRequest, HttpResponse> listener,
                               final boolean withoutCacheFirst) {
        // onStart always reaches the listener before the result. It runs inline on the main thread
        // or is queued to the main looper ahead of the result, which is posted later from the
        // worker.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(request);
                }
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = fetch(request, withoutCacheFirst);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener still has the request sent and cached; only the
                        // callbacks are skipped.
                        if (listener == null) {
                            return;
                        }
                        if (isSuccess(response)) {
                            listener.onSuccess(request, response);
                        } else {
                            listener.onFailure(request, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronous; must not run on the main thread.
     */
    @Override
    public HttpResponse execute(HttpRequest request) {
        // Same cache rules as the asynchronous path. A failure comes back as a response and is not
        // thrown.
        return fetch(request, false);
    }

    /**
     * Keeps the newest maxCount entries of each cache table.
     */
    public void trimCache(int maxCount) {
        try {
            // Opens the cache file directly, outside the cacheService lock.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(HttpCacheService.getCacheFile(context), null);
            try {
                new SqliteCache(db, "c0").trim(maxCount);
                new SqliteCache(db, "c1").trim(maxCount);
            } finally {
                db.close();
            }
        } catch (Exception e) {
            // an unreadable cache file is left as it is
        }
    }

    private static boolean isSuccess(HttpResponse response) {
        // The status must be in 200..299 and getMetadata must be null. readCache builds its
        // answers with status 200.
        return response.getStatusCode() >= 200 && response.getStatusCode() < 300 && response.getMetadata() == null;
    }

    private HttpResponse fetch(HttpRequest request, boolean withoutCacheFirst) {
        // The cache rewrites the request URL into its key form, so the URL to send is read first.
        final String url = buildUrl(request);
        // A null policy counts as DISABLED: no cache read and no cache write.
        final boolean cached = request.getCachePolicy() != null && request.getCachePolicy() != CachePolicy.DISABLED;
        if (cached && !withoutCacheFirst) {
            HttpResponse fromCache = null;
            // The freshness check and the read share one lock hold, so another thread's write
            // cannot land between them.
            synchronized (cacheService) {
                if (cacheService.isFresh(request)) {
                    fromCache = readCache(request);
                }
            }
            // A stale, missing or unusable entry falls through to the network.
            if (fromCache != null) {
                return fromCache;
            }
        }
        // withoutCacheFirst only skips the fresh-cache check above; saving on success and the
        // fallback on failure still apply.
        HttpResponse response = send(request, url);
        if (cached) {
            synchronized (cacheService) {
                if (isSuccess(response)) {
                    // Both saves share one timestamp and run, with recordFetch, inside one lock
                    // hold.
                    long now = System.currentTimeMillis();
                    cacheService.put(request, response, now);
                    cacheService.put(request, response.getBytes(), now);
                    cacheService.recordFetch(request);
                } else {
                    // After a failure, a cached answer of any age wins over the error. With no
                    // usable entry, the network failure is returned.
                    HttpResponse fromCache = readCache(request);
                    if (fromCache != null) {
                        return fromCache;
                    }
                }
            }
        }
        return response;
    }

    private HttpResponse readCache(HttpRequest request) {
        CacheEntry entry = cacheService.getCached(request);
        // Only a CachedResponse with a non-null payload counts as a hit; any other entry is a
        // miss.
        if (entry instanceof CachedResponse && ((CachedResponse) entry).getPayload() != null) {
            CachedResponse cachedResponse = (CachedResponse) entry;
            // The rebuilt answer has status 200, no headers, and a timestamp named "cache" that
            // carries the entry's time, so it can be told apart from a "network" answer.
            return new ResponseInfo(HttpURLConnection.HTTP_OK, null, (byte[]) cachedResponse.getBody(), cachedResponse.getPayload(), null,
                    new HttpResponse.NamedTimestamp(cachedResponse.getTimestamp(), "cache"));
        }
        return null;
    }

    private String buildUrl(HttpRequest request) {
        String url = request.getUrl();
        if (cacheParams != null) {
            // Extra query parameters come from cacheParams for each request. For example, a URL
            // ending in ?a=1 with the pair (b, 2) ends in ?a=1&b=2.
            List<Pair<String, String>> params = cacheParams.getParams(request);
            if (params != null && !params.isEmpty()) {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                for (Pair<String, String> param : params) {
                    builder.appendQueryParameter(param.first, param.second);
                }
                url = builder.build().toString();
            }
        }
        return url;
    }

    private HttpResponse send(HttpRequest request, String url) {
        Response response = null;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            boolean hasAgent = false;
            if (request.getHeaders() != null) {
                for (Pair<String, String> header : request.getHeaders()) {
                    // A header with a null name or value is dropped. Any header named User-Agent,
                    // in any letter case, stops the default agent from being set.
                    if (header.first != null && header.second != null) {
                        builder.addHeader(header.first, header.second);
                        hasAgent |= "User-Agent".equalsIgnoreCase(header.first);
                    }
                }
            }
            // systemInfo wins over channel; if both are null or empty, no User-Agent is added.
            String agent = systemInfo != null ? systemInfo : channel;
            if (!hasAgent && agent != null && !agent.isEmpty()) {
                builder.header("User-Agent", agent);
            }
            // A null method means GET. Names are upper-cased, so "post" is sent as POST.
            String method = request.getMethod() != null ? request.getMethod().toUpperCase() : "GET";
            RequestBody body = buildBody(request);
            // OkHttp rejects POST and PUT without a body, so an empty one is supplied. Other
            // methods keep a null body.
            if (body == null && ("POST".equals(method) || "PUT".equals(method))) {
                body = RequestBody.create(null, new byte[0]);
            }
            builder.method(method, body);
            response = client.newCall(builder.build()).execute();

            // Headers reach the cookie hook before the status is checked, so cookies from error
            // responses are seen too.
            List<Pair<String, String>> headers = toPairs(response.headers());
            if (cookieHook != null) {
                cookieHook.onResponse(url, headers);
            }
            // The whole body is read into memory here, before the finally block closes the
            // response.
            byte[] bytes = response.body() != null ? response.body().bytes() : new byte[0];
            int status = response.code();
            Object parsedBody = null;
            Throwable parseError = null;
            // A parse error is held, not thrown. The error handler still runs, and a non-2xx
            // status reports as a plain failure even when the body did not parse.
            try {
                parsedBody = parse(bytes, request.getResponseType());
            } catch (RuntimeException e) {
                parseError = e;
            }
            if (errorHandler != null) {
                // Called for every response that arrives, with the parsed body, which is null when
                // parsing failed.
                errorHandler.handleResponse(status, response.message(), parsedBody);
            }
            if (status < 200 || status >= 300) {
                return failure(status, headers, bytes, response.message());
            }
            // A 2xx response with an unparseable body keeps its bytes and headers but carries the
            // error and a timestamp of -1.
            if (parseError != null) {
                return new ResponseInfo(status, headers, bytes, null, parseError,
                        new HttpResponse.NamedTimestamp(-1, String.valueOf(parseError.getMessage())));
            }
            return new ResponseInfo(status, headers, bytes, parsedBody, null,
                    new HttpResponse.NamedTimestamp(System.currentTimeMillis(), "network"));
        } catch (IOException | IllegalArgumentException e) {
            if (errorHandler != null) {
                errorHandler.handleResponse(-1, e.getMessage(), null);
            }
            return failure(-1, null, null, String.valueOf(e.getMessage()));
        } finally {
            // Closed on every path, and only after the body bytes were copied out.
            if (response != null) {
                response.close();
            }
        }
    }

    private static HttpResponse failure(int status, List<Pair<String, String>> headers, byte[] bytes, String message) {
        return new ResponseInfo(status, headers, bytes, null, message,
                new HttpResponse.NamedTimestamp(status, message));
    }

    private Object parse(byte[] bytes, Class<?> type) {
        String text = new String(bytes, StandardCharsets.UTF_8);
        // With no type or String.class, the text is returned as it is. Bytes are always decoded as
        // UTF-8, whatever the response charset.
        if (type == null || type == String.class) {
            return text;
        }
        // Gson throws runtime exceptions, which send catches. An empty body gives null.
        return gson.fromJson(text, type);
    }

    private static RequestBody buildBody(HttpRequest request) throws IOException {
        // The first non-null source wins: multipart, then a ready body, then the input stream
        // copied fully into memory.
        if (request.getMultipartBody() != null) {
            return request.getMultipartBody();
        }
        if (request.getRequestBody() != null) {
            return request.getRequestBody();
        }
        InputStream in = request.getInputStream();
        if (in != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // An empty stream gives a zero-length body, while no stream at all gives null.
            return RequestBody.create(request.getMediaType(), out.toByteArray());
        }
        return null;
    }

    private static List<Pair<String, String>> toPairs(Headers headers) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        // Repeated headers stay separate pairs, in response order.
        for (int i = 0; i < headers.size(); i++) {
            pairs.add(new Pair<>(headers.name(i), headers.value(i)));
        }
        return pairs;
    }

    private void post(Runnable runnable) {
        // Runs inline on the main thread and otherwise queues to it, so callbacks keep the order
        // in which they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
