/*
 * Holds one download request: seven stored fields filled by the constructor or setters, plus the
 * transient source, author and description, which live only in memory.
 */
package com.ximalaya.xmlyeducation.storage.download;

/**
 * A resource asked for download, with the raw detail it came from (table LOCAL_STORAGE_RESOURCE).
 */
public class DownloadRequest {
    /**
     * The string key; nothing here derives it from realContentId, mediaType and contentType or
     * checks that it matches them.
     */
    private String id;
    private long realContentId;
    private int mediaType;
    private int contentType;
    private String rawType;
    /**
     * rawJson keeps the detail as text and rawType labels it; the class neither parses nor checks
     * that the two agree.
     */
    private String rawJson;
    private int from;
    /** The bean the request was made for; not stored. */
    private transient Object source;
    // Not stored: the table has no columns for these.
    private transient String author;
    private transient String description;

    /**
     * Leaves text fields null and numbers zero, source included.
     */
    public DownloadRequest() {
    }

    /**
     * Fills only the seven stored fields; source, author and description stay null until their
     * setters run.
     */
    public DownloadRequest(String id, long realContentId, int mediaType, int contentType, String rawType, String rawJson, int from) {
        this.id = id;
        this.realContentId = realContentId;
        this.mediaType = mediaType;
        this.contentType = contentType;
        this.rawType = rawType;
        this.rawJson = rawJson;
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getRealContentId() {
        return realContentId;
    }

    public void setRealContentId(long realContentId) {
        this.realContentId = realContentId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getRawType() {
        return rawType;
    }

    public void setRawType(String rawType) {
        this.rawType = rawType;
    }

    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Returns whatever was passed to setSource, typed as Object, so callers must cast it back.
     */
    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
