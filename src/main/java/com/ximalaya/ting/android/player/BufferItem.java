package com.ximalaya.ting.android.player;

/**
 * One downloaded piece of media held in memory.
 */
public class BufferItem {
    private byte[] buffer;

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getDataSize() {
        return buffer == null ? 0 : buffer.length;
    }
}
