/*
 * Exercises HttpCacheService with CacheParams that name s and ts and add no parameters. One test
 * stores a NORMAL and a PERSISTENT entry stamped six minutes in the past. It expects only the
 * PERSISTENT one back, with its payload and original timestamp. The other stores a response and
 * looks it up with different s and ts values, expecting a hit, while another page number misses. A
 * miss still returns a response, one with a null body.
 */
package com.ximalaya.ting.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.Pair;

import com.ximalaya.ting.android.request.http.CachePolicy;
import com.ximalaya.ting.android.request.http.CacheParams;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;
import com.ximalaya.ting.android.request.http.ResponseInfo;
import com.ximalaya.ting.android.request.http.client.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** http-cache: memory and database stores, the five-minute rule for NORMAL, cache keys without "s". */
@RunWith(RobolectricTestRunner.class)
public class HttpCacheServiceTest {
    /**
     * getParamNames lists s and ts, the parameters the second test shows are left out of the cache
     * key; getParams adds nothing.
     */
    private final HttpCacheService cache = new HttpCacheService(RuntimeEnvironment.getApplication(), new CacheParams() {
        @Override
        public List<String> getParamNames() {
            return Arrays.asList("s", "ts");
        }

        @Override
        public List<Pair<String, String>> getParams(HttpRequest request) {
            return Collections.emptyList();
        }
    });

    private static ApiRequest request(String url, CachePolicy policy) {
        return ApiRequest.create(url, policy, String.class, null);
    }

    @Test
    public void databaseEntriesExpireOnlyForNormalPolicy() {
        // Six minutes is past the five-minute limit for NORMAL entries, so that entry must read as
        // missing.
        long sixMinutesAgo = System.currentTimeMillis() - 6 * 60 * 1000L;
        byte[] body = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
        cache.put(request("https://h/normal", CachePolicy.NORMAL), body, sixMinutesAgo);
        cache.put(request("https://h/kept", CachePolicy.PERSISTENT), body, sixMinutesAgo);

        // getCached returns a response even on a miss, so getBody() is called on it directly.
        assertNull(cache.getCached(request("https://h/normal", CachePolicy.NORMAL)).getBody());
        CachedResponse kept = (CachedResponse) cache.getCached(request("https://h/kept", CachePolicy.PERSISTENT));
        assertEquals("{\"ret\":0}", kept.getPayload());
        // The stored timestamp comes back unchanged, not replaced by the time of the read.
        assertEquals(sixMinutesAgo, kept.getTimestamp());
    }

    @Test
    public void memoryEntryIsFoundWhateverTheDroppedParamHolds() {
        HttpResponse response = new ResponseInfo(200, null, new byte[]{1}, "payload", null,
                new HttpResponse.NamedTimestamp(1L, "network"));
        // Stored with s=abc and ts=1, this entry is found by a lookup with s=xyz and ts=2, because
        // both are dropped from the key while page stays in it.
        cache.put(request("https://h/list?page=1&s=abc&ts=1", CachePolicy.NORMAL), response, System.currentTimeMillis());

        CachedResponse hit = (CachedResponse) cache.getCached(request("https://h/list?page=1&s=xyz&ts=2", CachePolicy.NORMAL));
        assertEquals("payload", hit.getPayload());
        HttpRequest otherPage = request("https://h/list?page=2&s=abc", CachePolicy.NORMAL);
        // page=2 is part of the key, so this lookup misses.
        assertNull(cache.getCached(otherPage).getBody());
        // After the lookup, the request's URL is expected to read without s and with the http
        // scheme.
        assertEquals("http://h/list?page=2", otherPage.getUrl());
    }
}
