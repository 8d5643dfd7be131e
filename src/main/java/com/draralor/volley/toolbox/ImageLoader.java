/*
 * Loads a bitmap into an ImageView. A memory-cache hit is set at once. Otherwise a request is
 * queued whose parser decodes the bytes and whose listener, on the main thread, stores the bitmap
 * in memory and sets it on the view.
 */
package com.draralor.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.draralor.volley.NetworkResponse;
import com.draralor.volley.ParseError;
import com.draralor.volley.Request;
import com.draralor.volley.RequestQueue;
import com.draralor.volley.Response;

/**
 * 图片加载：先查内存缓存，没有再经队列（磁盘缓存、网络）取来解码
 */
public class ImageLoader {
    private final RequestQueue queue;
    private final ImageMemoryCache memoryCache;

    public ImageLoader(RequestQueue queue, ImageMemoryCache memoryCache) {
        this.queue = queue;
        this.memoryCache = memoryCache;
    }

    /** 把 url 的图片放进 imageView；出错时交给 errorListener（可为空） */
    public void get(final String url, final ImageView imageView, Response.ErrorListener errorListener) {
        // Keyed by url, the same key the disk cache gets through getCacheKey.
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        queue.add(new Request<Bitmap>(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                memoryCache.put(url, bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }, errorListener) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                // decodeByteArray returns null for bytes that are not a decodable image; that case
                // becomes a ParseError carrying the response.
                return bitmap == null ? Response.<Bitmap>error(new ParseError(response)) : Response.success(bitmap);
            }
        });
    }
}
