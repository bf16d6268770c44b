/*
 * A mutable record of one download's CDN measurements, filled through setters and read back by
 * getters, with no checks or conversions. CdnUtil.statDownLoadCDN writes most of its fields into
 * one debug log line. The units are fixed only by that line's suffixes and by the rounding helper
 * in CdnUtil.
 */
package com.ximalaya.ting.android.player.cdn;

/**
 * One CDN quality record of a player download.
 */
public class CdnCollectDataForPlay {
    /**
     * Logged with an s suffix, as seconds; CdnUtil.oneDecimal with isSpeed false turns 1234
     * milliseconds into 1.2.
     */
    private float connectedTime;
    private String audioUrl;
    /**
     * Logged as ip; CdnUtil.getUrlIp returns an empty string when the URL has no host or the host
     * cannot be resolved.
     */
    private String cdnIP;
    private String type;
    private String viaInfo;
    /**
     * Held as text, not as a number, and logged as status.
     */
    private String statusCode;
    private String range;
    private String fileSize;
    /**
     * A byte count held as an int, unlike the text-valued size and range fields.
     */
    private int audioBytes;
    private String downloadResult;
    private String downloaded;
    private String downloadTime;
    /**
     * Logged with a KB/s suffix; oneDecimal with isSpeed true only rounds, e.g. 56.78 becomes
     * 56.8.
     */
    private String downloadSpeed;
    /**
     * Not part of the log line written by statDownLoadCDN.
     */
    private long timestamp;
    private String errorType;
    /**
     * CdnUtil.exception2String produces a full stack-trace text, which this field can hold; it is
     * logged as reason.
     */
    private String exceptionReason;
    /**
     * Not part of the log line written by statDownLoadCDN.
     */
    private boolean timeout;

    public float getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(float connectedTime) {
        this.connectedTime = connectedTime;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getCdnIP() {
        return cdnIP;
    }

    public void setCdnIP(String cdnIP) {
        this.cdnIP = cdnIP;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getViaInfo() {
        return viaInfo;
    }

    public void setViaInfo(String viaInfo) {
        this.viaInfo = viaInfo;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getAudioBytes() {
        return audioBytes;
    }

    public void setAudioBytes(int audioBytes) {
        this.audioBytes = audioBytes;
    }

    public String getDownloadResult() {
        return downloadResult;
    }

    public void setDownloadResult(String downloadResult) {
        this.downloadResult = downloadResult;
    }

    public String getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(String downloaded) {
        this.downloaded = downloaded;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }
}
