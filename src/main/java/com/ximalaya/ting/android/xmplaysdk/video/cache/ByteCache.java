/*
 * Keeps the downloaded bytes of one url on disk as files in a per-url directory; each file is a
 * gap-free run named by its start offset, and a sorted map goes from start to file. open must be
 * called first: it derives the key, loads or creates the index entry with the total length, and
 * rebuilds the map from the directory listing. write appends only uncached bytes, either to the
 * run ending at the write position or as a new run, while getCachedLength and read use floor
 * lookups on the map. File lengths are read from disk each time, so the map stores only start
 * offsets.
 */
package com.ximalaya.ting.android.xmplaysdk.video.cache;

import com.ximalaya.ting.android.xmplaysdk.video.NetworkManager;
import com.ximalaya.ting.android.xmplaysdk.video.util.StreamUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.TimeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;

/**
 * The cached bytes of one url. They lie in a directory named by the url's key, one file per
 * contiguous run, named by the offset the run starts at.
 */
public class ByteCache {
    private CacheIndex index;
    private String key;
    private File dir;
    /**
     * -1 means the total size is not known yet.
     */
    private long length = -1;
    private final TreeMap<Long, File> runs = new TreeMap<>();

    public void open(String url) {
        key = TimeFormatter.toCacheKey(url);
        index = new CacheIndex();
        index.open();
        CacheEntry entry = index.getEntry(key);
        length = entry != null ? entry.getTotalSize() : -1;
        // An existing entry supplies its own directory name; a new url uses its key.
        dir = new File(NetworkManager.getInstance().getCacheDir(), entry != null ? entry.getDirName() : key);
        dir.mkdirs();
        runs.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    // Files whose names are not numbers are left out of the map.
                    runs.put(Long.parseLong(file.getName()), file);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        if (entry == null) {
            // A new url is registered at once, with length -1 until setLength is called.
            index.putEntry(key, length);
        }
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
        index.putEntry(key, length);
    }

    /**
     * Appends to the run that ends at offset, or starts a new run there. Bytes already cached are
     * skipped.
     */
    public void write(byte[] buffer, long offset, int len) {
        // For example, writing 4096 bytes at 1000 with 1000..2999 already cached gives skip 2000,
        // start 3000 and count 2096. A fully cached range writes nothing.
        long cached = getCachedLength(offset);
        if (cached >= len) {
            return;
        }
        int skip = (int) cached;
        long start = offset + skip;
        Map.Entry<Long, File> run = runs.floorEntry(start);
        File file;
        // Because start is where the cached bytes stop, the floor run either ends exactly at
        // start, and is extended, or ends before it, and a new file is started.
        if (run != null && run.getKey() + run.getValue().length() == start) {
            file = run.getValue();
        } else {
            file = new File(dir, String.valueOf(start));
            runs.put(start, file);
        }
        // The write is cut short at the next run so runs never overlap; the bytes beyond are
        // dropped. For example, start 3000, count 2096 and a next run at 4000 give count 1000.
        Map.Entry<Long, File> next = runs.higherEntry(start);
        int count = len - skip;
        if (next != null && next.getKey() < start + count) {
            count = (int) (next.getKey() - start);
        }
        FileOutputStream out = null;
        try {
            // Opens the file in append mode, so the bytes land at the run's current end.
            out = new FileOutputStream(file, true);
            out.write(buffer, skip, count);
        } catch (IOException e) {
            // Write failures are printed, not thrown; the run then ends wherever the file stops.
            e.printStackTrace();
        } finally {
            StreamUtils.close(out);
        }
    }

    /**
     * How many bytes from offset on are cached without a gap.
     */
    public long getCachedLength(long offset) {
        long pos = offset;
        while (true) {
            // Follows adjacent runs. For example, with runs 0..999 and 1000..1499, offset 500
            // moves pos to 1000 and then to 1500, returning 1000. An offset in a gap returns 0.
            Map.Entry<Long, File> run = runs.floorEntry(pos);
            if (run == null) {
                break;
            }
            long end = run.getKey() + run.getValue().length();
            if (end <= pos) {
                break;
            }
            pos = end;
        }
        return pos - offset;
    }

    /**
     * Reads cached bytes from offset on into buffer; 0 when none are cached there.
     */
    public int read(byte[] buffer, long offset) {
        Map.Entry<Long, File> run = runs.floorEntry(offset);
        if (run == null) {
            return 0;
        }
        // Reads only from the single run that holds offset, never across into the next run.
        long available = run.getKey() + run.getValue().length() - offset;
        if (available <= 0) {
            return 0;
        }
        // Reads at most buffer.length bytes, always starting at buffer index 0.
        int count = (int) Math.min(available, buffer.length);
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(run.getValue(), "r");
            // Converts the absolute offset to a position within the run's file.
            in.seek(offset - run.getKey());
            in.readFully(buffer, 0, count);
            return count;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed read returns 0, the same as an uncached range.
            return 0;
        } finally {
            StreamUtils.close(in);
        }
    }

    public void close() {
        // Only the index stays open between calls; run files are opened and closed on each read
        // and write.
        if (index != null) {
            index.close();
        }
    }
}
