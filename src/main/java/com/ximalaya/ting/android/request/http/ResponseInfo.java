package com.ximalaya.ting.android.request.http;

import android.util.Pair;

import java.util.List;

/**
 * One HTTP response: status, headers, raw bytes and the parsed body. The tag names where it came
 * from ("network" or "cache") and when; on failure it carries the error code as its timestamp and
 * the message as its name.
 */
public class ResponseInfo implements HttpResponse {
    private final int statusCode;
    private final List<Pair<String, String>> headers;
    private final byte[] bytes;
    private final Object body;
    private final Object metadata;
    private final NamedTimestamp tag;

    public ResponseInfo(int statusCode, List<Pair<String, String>> headers, byte[] bytes, Object body,
                        Object metadata, NamedTimestamp tag) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.bytes = bytes;
        this.body = body;
        this.metadata = metadata;
        this.tag = tag;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    @Override
    public NamedTimestamp getTag() {
        return tag;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public Object getBody() {
        return body;
    }

    public Object getResult() {
        return body;
    }

    @Override
    public Object getMetadata() {
        return metadata;
    }
}
