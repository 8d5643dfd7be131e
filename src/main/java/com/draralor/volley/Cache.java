package com.draralor.volley;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface Cache {
    /** 默认过期时间：20分钟 **/
    static final int DEFAULT_TTL = 20 * 60 * 1000;

    /**
     * Retrieves an entry from the cache.
     * 
     * @param key
     *            Cache key
     * @return An {@link Entry} or null in the event of a cache miss
     */
    public Entry get(String key);

    /**
     * Adds or replaces an entry to the cache.
     * 
     * @param key
     *            Cache key
     * @param entry
     *            Data to store and metadata for cache coherency, TTL, etc.
     */
    public void put(String key, Entry entry);

    /**
     * Performs any potentially long-running actions needed to initialize the
     * cache; will be called from a worker thread.
     */
    public void initialize();

    /**
     * Invalidates an entry in the cache.
     * 
     * @param key
     *            Cache key
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * Removes an entry from the cache.
     * 
     * @param key
     *            Cache key
     */
    public void remove(String key);

    /**
     * 清空缓存
     */
    public void clear();
    
    /**
     * 是否存在
     */
    public boolean contains(String key);

    /**
     * Data and metadata for an entry returned by the cache.
     */
    public static class Entry {
        /** 实体的数据 */
        public byte[] data;

        /** ETag for cache coherency. */
        public String etag;

        /** TTL for this record. */
        public long expiresAt;

        /** charset **/
        public String charset;

        /** 是否过期 */
        public boolean isExpired() {
            // An entry whose expiresAt equals the current time still counts as fresh; only
            // strictly earlier times are expired.
            final long currentTime = System.currentTimeMillis();
            return this.expiresAt < currentTime;
        }
    }
}
