/*
 * Keeps an in-memory map from url key to CacheEntry, loaded from the index file by open and
 * written back by close. putEntry records each new or resized entry in both the map and a dirty
 * map and sets changed. close rereads the file, lays the dirty entries over it and rewrites every
 * line, so entries saved meanwhile by another instance survive. A static lock keeps open and close
 * of all instances from running at once.
 */
package com.ximalaya.ting.android.xmplaysdk.video.cache;

import com.ximalaya.ting.android.xmplaysdk.video.NetworkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * The index of the video cache: a file in the cache directory with one line per cached url key,
 * "key dirName totalSize".
 */
public class CacheIndex {
    private static final Object LOCK = new Object();
    private final Map<String, CacheEntry> entries = new HashMap<>();
    private boolean changed;
    private final Map<String, CacheEntry> dirty = new HashMap<>();

    private File indexFile() {
        return new File(NetworkManager.getInstance().getCacheDir(), "index");
    }

    public void open() {
        synchronized (LOCK) {
            entries.clear();
            File file = indexFile();
            if (!file.exists()) {
                return;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A line such as "k1 k1 4096" gives key k1, directory k1 and size 4096; lines
                    // without exactly three space-separated parts are skipped.
                    String[] parts = line.split(" ");
                    if (parts.length == 3) {
                        entries.put(parts[0], new CacheEntry(parts[1], Long.parseLong(parts[2])));
                    }
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public CacheEntry getEntry(String key) {
        return entries.get(key);
    }

    CacheEntry putEntry(String key, long totalSize) {
        CacheEntry entry = entries.get(key);
        if (entry == null) {
            // A new entry uses the key itself as its directory name.
            entry = new CacheEntry(key, totalSize);
            entries.put(key, entry);
            dirty.put(key, entry);
            changed = true;
        } else if (entry.getTotalSize() != totalSize) {
            entry.setTotalSize(totalSize);
            dirty.put(key, entry);
            changed = true;
        }
        return entry;
    }

    /**
     * Writes the entries back, merged over what other users wrote meanwhile.
     */
    public void close() {
        if (!changed) {
            return;
        }
        synchronized (LOCK) {
            // Dirty entries are copied first because open clears the map and reloads it from disk.
            Map<String, CacheEntry> mine = new HashMap<>(dirty);
            open();
            entries.putAll(mine);
            try (Writer writer = new FileWriter(indexFile())) {
                for (Map.Entry<String, CacheEntry> e : entries.entrySet()) {
                    writer.write(e.getKey() + " " + e.getValue().getDirName() + " " + e.getValue().getTotalSize() + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            changed = false;
            dirty.clear();
        }
    }
}
