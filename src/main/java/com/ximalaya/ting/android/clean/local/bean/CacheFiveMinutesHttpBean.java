package com.ximalaya.ting.android.clean.local.bean;

/**
 * A response kept for five minutes; the URL is the key and time the stored age mark.
 */
public class CacheFiveMinutesHttpBean {
    private String url;
    private long time;
    private byte[] content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
