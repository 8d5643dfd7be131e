/*
 * LRU bitmap cache whose budget is counted in bytes: each entry weighs its getByteCount, so a
 * 100x100 ARGB_8888 bitmap counts 40000.
 */
package com.draralor.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（LRU），按位图字节数计算大小
 */
public class ImageMemoryCache extends LruCache<String, Bitmap> {

    public ImageMemoryCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
