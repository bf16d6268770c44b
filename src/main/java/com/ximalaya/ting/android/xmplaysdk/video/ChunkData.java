/*
 * Holds a copy of one byte range of a keyed resource starting at a given offset, or an IOException
 * in place of data. containsRange tells whether a position falls inside the chunk, and readInto
 * copies from that position into a caller's buffer.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import java.io.IOException;

public class ChunkData {
    public final String key;
    public final long offset;
    private byte[] data;
    private IOException exception;

    public ChunkData(String key, long offset) {
        this.key = key;
        this.offset = offset;
    }

    /**
     * Failure instance: key is null and no data is set, so it carries only the exception.
     */
    public ChunkData(IOException e) {
        this.exception = e;
        this.key = null;
        this.offset = 0;
    }

    public long size() {
        return data == null ? 0 :data.length;
    }

    public IOException getException() {
        return exception;
    }

    public boolean containsRange(String key, long offset) {
        // The range is half-open, from offset up to but not including offset + length.
        return this.key.equals(key) && this.offset <= offset && offset < this.offset + data.length;
    }

    public int readInto(byte[] buffer, long offset, int length) {
        // Example: a chunk at 1000 holding 500 bytes, read at 1200 for 400, gives offsetInChunk
        // 200, read = min(300, 400) = 300, written from buffer index 0.
        int offsetInChunk = (int) (offset - this.offset);
        int read = Math.min(data.length - offsetInChunk, length);
        System.arraycopy(data, offsetInChunk, buffer, 0, read);
        return read;
    }

    public void setData(byte[] data, int length) {
        // The first length bytes are copied, so the caller can reuse its own buffer afterwards.
        this.data = new byte[length];
        System.arraycopy(data, 0, this.data, 0, length);
    }
}
