/*
 * Factory that wires a disk cache in a subdirectory of the app cache directory and a BasicNetwork
 * into a RequestQueue, then starts its threads before returning it.
 */
package com.draralor.volley.toolbox;

import android.content.Context;

import com.draralor.volley.RequestQueue;

import java.io.File;

public class Volley {

    /**
     * 建一个已启动的队列：磁盘缓存放在应用缓存目录的 cacheDir 下，最多 maxBytes 字节、maxFileCount 个文件
     * （0 为不限个数）；cacheThreads 个缓存线程，networkThreads 个网络线程
     */
    public static RequestQueue newRequestQueue(Context context, String cacheDir, int maxBytes,
            int cacheThreads, int networkThreads, int maxFileCount) {
        // The directory is not created here; DiskBasedCache calls mkdirs on initialize and on put.
        File root = new File(context.getCacheDir(), cacheDir);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(root, maxBytes, maxFileCount),
                new BasicNetwork(), cacheThreads, networkThreads);
        queue.start();
        return queue;
    }
}
