/*
 * Stores each cache entry in its own file under root and keeps an in-memory index of key to file
 * size in access order, so the least recently used key comes first. initialize() rebuilds that
 * index from the files on disk. put() evicts from the front of the index until the byte and
 * file-count limits leave room for the new entry. Every public method is synchronized on the
 * cache, so the index, totalBytes and the files change together.
 */
package com.draralor.volley.toolbox;

import com.draralor.volley.Cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 磁盘缓存：每个键一个文件；超过字节数或文件个数时先删最久未用的
 */
public class DiskBasedCache implements Cache {
    private final File root;
    private final int maxBytes;
    private final int maxFileCount;
    /** 键 → 文件大小，按访问顺序 */
    private final LinkedHashMap<String, Long> index = new LinkedHashMap<String, Long>(16, .75f, true);
    /**
     * Sum of indexed file sizes, kept in step by put, remove and clear.
     */
    private long totalBytes;
    private boolean initialized;

    public DiskBasedCache(File root, int maxBytes, int maxFileCount) {
        this.root = root;
        this.maxBytes = maxBytes;
        this.maxFileCount = maxFileCount;
    }

    private File fileFor(String key) {
        // Different keys can map to the same name, for example two keys with equal hashCode and
        // length; get() compares the key stored in the file before returning data.
        return new File(root, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    @Override
    public synchronized void initialize() {
        // Only the first call scans the directory; later calls return at once.
        if (initialized) {
            return;
        }
        initialized = true;
        root.mkdirs();
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                // Only the leading key is read here; a file too short or unreadable to yield it is
                // deleted.
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    index.put(in.readUTF(), file.length());
                    totalBytes += file.length();
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        // Both an index entry and the file must exist; the index lookup also marks the key as
        // recently used.
        if (index.get(key) == null || !file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // File layout: key, etag and charset as UTF strings, expiry as a long, data length
                // as an int, then the bytes. It must match the write order in put().
                if (!key.equals(in.readUTF())) {
                    return null;
                }
                Entry entry = new Entry();
                entry.etag = in.readUTF();
                entry.charset = in.readUTF();
                entry.expiresAt = in.readLong();
                entry.data = new byte[in.readInt()];
                in.readFully(entry.data);
                return entry;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A truncated or unreadable file is dropped from both the index and the disk.
            remove(key);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        // Removing first takes the old size out of totalBytes, so a replaced entry is not counted
        // twice.
        remove(key);
        long size = entry.data.length;
        Iterator<Map.Entry<String, Long>> it = index.entrySet().iterator();
        // Evicts the oldest keys while the new data would exceed maxBytes or, when maxFileCount is
        // positive, while the count is at the limit. Example: with maxFileCount 3 and 3 keys
        // indexed, the least recently used key is removed before writing.
        while (it.hasNext() && (totalBytes + size > maxBytes || (maxFileCount > 0 && index.size() >= maxFileCount))) {
            Map.Entry<String, Long> eldest = it.next();
            fileFor(eldest.getKey()).delete();
            totalBytes -= eldest.getValue();
            it.remove();
        }
        File file = fileFor(key);
        try {
            root.mkdirs();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                out.writeUTF(key);
                // writeUTF cannot take null, so a null etag is written as "" and a null charset as
                // "UTF-8".
                out.writeUTF(entry.etag == null ? "" : entry.etag);
                out.writeUTF(entry.charset == null ? "UTF-8" : entry.charset);
                out.writeLong(entry.expiresAt);
                out.writeInt(entry.data.length);
                out.write(entry.data);
            } finally {
                out.close();
            }
            // The real file size is recorded, header included.
            index.put(key, file.length());
            totalBytes += file.length();
        } catch (IOException e) {
            // On a failed write the partial file is deleted and the key stays out of the index.
            file.delete();
        }
    }

    /** 让缓存过期；fullExpire 时连 etag 也丢掉，下次整份重取 */
    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        Entry entry = get(key);
        if (entry != null) {
            // The entry is rewritten with expiresAt 0. Blanking the etag under fullExpire means
            // BasicNetwork then sends no If-None-Match for it.
            entry.expiresAt = 0;
            if (fullExpire) {
                entry.etag = "";
            }
            put(key, entry);
        }
    }

    @Override
    public synchronized void remove(String key) {
        Long size = index.remove(key);
        if (size != null) {
            totalBytes -= size;
        }
        fileFor(key).delete();
    }

    @Override
    public synchronized void clear() {
        // Only indexed keys are deleted; files never indexed stay in root.
        for (String key : index.keySet()) {
            fileFor(key).delete();
        }
        index.clear();
        totalBytes = 0;
    }

    @Override
    public synchronized boolean contains(String key) {
        return index.containsKey(key);
    }
}
