/*
 * Serves a local file's bytes to the player by random access, turning a file: url, in any letter
 * case, into its path first. The file is opened on the first read and kept open until close, and
 * getSize asks the file system for the length each time.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Media bytes of a local file, given as a path or a file:// url.
 */
public class LocalDataSource implements IMediaDataSource {
    private final File file;
    private RandomAccessFile input;

    public LocalDataSource(String url) {
        String path = url;
        if (url != null && url.regionMatches(true, 0, "file:", 0, 5)) {
            path = Uri.parse(url).getPath();
        }
        this.file = new File(path);
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (input == null) {
            input = new RandomAccessFile(file, "r");
        }
        // A position at or past the end returns -1 without reading.
        if (position >= input.length()) {
            return -1;
        }
        input.seek(position);
        // Reads at most size bytes; fewer may come back.
        return input.read(buffer, offset, size);
    }

    @Override
    public long getSize() {
        return file.length();
    }

    @Override
    public void close() throws IOException {
        if (input != null) {
            input.close();
            input = null;
        }
    }
}
