package com.ximalaya.ting.android.xmplaysdk.video.cache;

/**
 * One cached url: the directory holding its bytes and its full size (-1 while unknown).
 */
public class CacheEntry {
    private final String dirName;
    private long totalSize;

    public CacheEntry(String dirName, long totalSize) {
        this.dirName = dirName;
        this.totalSize = totalSize;
    }

    public String getDirName() {
        return dirName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
