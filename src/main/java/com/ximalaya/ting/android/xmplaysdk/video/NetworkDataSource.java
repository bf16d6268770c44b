/*
 * Feeds the player the bytes of an http(s) url through blocking reads over chunks that a
 * DataFetcher delivers through onData. readAt and onData share the chunk list and the fetch window
 * under one lock. A read scans the chunks and drops those wholly behind it; if the position lies
 * outside the running fetch, it clears everything and reopens the fetcher there, then waits to be
 * notified. A chunk carrying an exception is rethrown to the reader.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import com.ximalaya.ting.android.xmplaysdk.video.cache.FetchListener;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Media bytes of an http(s) url for the player, fetched (and cached) by a DataFetcher. A read
 * outside the running fetch starts a new fetch at the read position.
 */
public class NetworkDataSource implements IMediaDataSource, FetchListener {
    /**
     * A read may lie up to 4 MiB past the bytes that have arrived and still wait for the running
     * fetch instead of restarting it.
     */
    private static final long READ_AHEAD = 4L * 1024 * 1024;
    /**
     * The wait limit; its timer restarts whenever a new fetch is opened.
     */
    private static final long WAIT_MS = 30000L;
    private final String url;
    private final DataFetcher fetcher;
    private final LinkedList<ChunkData> chunks = new LinkedList<>();
    private final Object lock = new Object();
    private boolean fetching;
    /**
     * fetchStart and fetchedEnd bound the span of the running fetch; fetchedEnd grows as chunks
     * arrive.
     */
    private long fetchStart;
    private long fetchedEnd;

    public NetworkDataSource(String url) {
        this.url = url;
        this.fetcher = new DataFetcher(this);
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (size <= 0) {
            return 0;
        }
        long total = fetcher.getTotalLength();
        // Past a known total length is the end of the stream. A length of 0 or less counts as
        // unknown and skips this check.
        if (total > 0 && position >= total) {
            return -1;
        }
        synchronized (lock) {
            long waitedSince = System.currentTimeMillis();
            while (true) {
                Iterator<ChunkData> it = chunks.iterator();
                while (it.hasNext()) {
                    ChunkData chunk = it.next();
                    // A failed chunk ends the fetch and its exception goes to the reader. Because
                    // fetching becomes false, the next read starts a new fetch.
                    if (chunk.getException() != null) {
                        it.remove();
                        fetching = false;
                        throw chunk.getException();
                    }
                    if (chunk.containsRange(url, position)) {
                        // readInto fills from index 0, so with a nonzero offset the bytes go
                        // through a scratch array and are copied across.
                        byte[] target = offset == 0 ? buffer : new byte[size];
                        int read = chunk.readInto(target, position, size);
                        if (target != buffer) {
                            System.arraycopy(target, 0, buffer, offset, read);
                        }
                        return read;
                    }
                    // Chunks ending at or before the position are dropped and the window start
                    // moves past them. A later read behind fetchStart therefore restarts the
                    // fetch.
                    if (chunk.offset + chunk.size() <= position) {
                        it.remove();
                        fetchStart = Math.max(fetchStart, chunk.offset + chunk.size());
                    }
                }
                // For example, with fetchedEnd at 1,000,000, a read at 6,000,000 lies beyond
                // 1,000,000 + 4,194,304, so the fetch reopens at 6,000,000.
                if (!fetching || position < fetchStart || position > fetchedEnd + READ_AHEAD) {
                    chunks.clear();
                    fetchStart = position;
                    fetchedEnd = position;
                    fetching = true;
                    fetcher.open(url, position);
                    waitedSince = System.currentTimeMillis();
                }
                // With a known length, a timeout is an error. With an unknown length it is taken
                // as the end of the stream.
                long left = WAIT_MS - (System.currentTimeMillis() - waitedSince);
                if (left <= 0) {
                    if (total > 0) {
                        fetching = false;
                        throw new IOException("read timed out");
                    }
                    // nothing more arrives: the end of a stream of unknown length
                    return -1;
                }
                try {
                    // wait releases the lock so that onData can add chunks. The reader wakes on
                    // notifyAll or when the remaining time runs out, then rescans.
                    lock.wait(left);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    @Override
    public long getSize() {
        return fetcher.getTotalLength();
    }

    @Override
    public void close() {
        // Clears the state after cancelling, so a later read opens a fresh fetch.
        fetcher.cancel();
        synchronized (lock) {
            fetching = false;
            chunks.clear();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onData(ChunkData chunk) {
        synchronized (lock) {
            // Failed chunks are queued too so the reader sees their exception, but they do not
            // extend fetchedEnd.
            chunks.add(chunk);
            if (chunk.getException() == null) {
                fetchedEnd = Math.max(fetchedEnd, chunk.offset + chunk.size());
            }
            lock.notifyAll();
        }
    }

    @Override
    public void onWaitForNetwork() {
    }
}
