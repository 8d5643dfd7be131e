package com.draralor.volley;

import android.os.Process;
import android.os.SystemClock;

import com.draralor.log.Logger;

import java.util.concurrent.BlockingQueue;

/**
 * Provides a thread for performing cache triage on a queue of requests.
 *
 * Requests added to the specified cache queue are resolved from cache.
 * Any deliverable response is posted back to the caller via a {@link ResponseDelivery}.
 * Cache misses and responses that require refresh are enqueued on the specified
 * network queue.
 */
public class CacheDispatcher extends Thread {

    private static final String TAG = "CacheDispatcher";

    private static final boolean DEBUG = VolleyLog.DEBUG;

    /** The queue of requests coming in for triage. */
    private final BlockingQueue<Request<?>> cacheQueue;

    /** The queue of requests going out to the network. */
    private final BlockingQueue<Request<?>> networkQueue;

    /** The cache to read from. */
    private final Cache cache;

    /** For posting responses. */
    private final ResponseDelivery delivery;

    /** Used for telling us to die. */
    private volatile boolean quitting = false;

    /**
     * Creates a new cache triage dispatcher thread. You must call {@link #start()}
     * in order to begin processing.
     *
     * @param cacheQueue Queue of incoming requests for triage
     * @param networkQueue Queue to post requests that require network to
     * @param cache Cache interface to use for resolution
     * @param delivery Delivery interface to use for posting responses
     */
    public CacheDispatcher(
            BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue,
            Cache cache, ResponseDelivery delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.cache = cache;
        this.delivery = delivery;
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        quitting = true;
        interrupt();
    }

    @Override
    public void run() {
        if (DEBUG) VolleyLog.v("start new dispatcher");
        // Background priority keeps cache work from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Make a blocking call to initialize the cache.
        cache.initialize();

        while (true) {
            Request<?> request = null;
            try {
                // Get a request from the cache queue. Blocks until available.
                request = cacheQueue.take();
                // Blocks until a request arrives; quit interrupts this wait, which lands in the
                // catch below.
                request.addMarker("cache-queue-take");

                // If the request has been canceled, don't bother dispatching it.
                if (request.isCanceled()) {
                    request.finish("cache-discard-canceled");
                    continue;
                }

                // 设置请求状态
                request.setStatus(Request.Status.RUNNING);

                // Attempt to retrieve this item from cache.
                final long time_handler_request = SystemClock.elapsedRealtime();
                final Cache.Entry entry = cache.get(request.getCacheKey());
                // A request that should not be cached goes to the network even when an entry
                // exists.
                if (entry == null || entry.data == null || !request.shouldCache()) {
                    // 没有做缓存 或 request no cache
                    request.addMarker("cache-no");
                    // Cache miss; send off to the network dispatcher.
                    networkQueue.put(request);
                    continue;
                }

                // The expired entry is still attached so the network pass can use its data or
                // etag.
                if (entry.isExpired()) {
                    // 更新请求的缓存数据
                    request.addMarker("cache-hit-expired");
                    request.setCacheEntry(entry);
                    networkQueue.put(request);
                    continue;
                }

                // We have a cache hit; parse its data for delivery back to the request.
                request.addMarker("cache-find");
                // 设置缓存数据
                request.setCacheEntry(entry);
                // 可以直接使用缓存数据时解析并分发，否则放到网络请求队列中
                if (request.canDeliverFromCache()) {
                    // The cached bytes are wrapped as status 200 with the stored etag and charset,
                    // and notModified set to false.
                    final Response response = request.parseNetworkResponse(
                            new NetworkResponse(entry.data, entry.etag, entry.charset));
                    request.addMarker("cache-hit-parsed");

                    // We don't need to requeue for network; deliver.
                    request.setResponse(response);
                    delivery.postResponse(request, response);
                    // The time covers the lookup, parse and posting of this request only, not time
                    // spent waiting in the queue.
                    final long cost_time = SystemClock.elapsedRealtime() - time_handler_request;
                    Logger.d(TAG, "request url= " + request.getUrl() + ", lifetime(ms) = " + cost_time + ", data size = " + entry.data.length);
                } else {
                    networkQueue.put(request);
                }
            } catch (Exception e) {
                // We may have been interrupted because it was time to quit.
                if (quitting) {
                    return;
                }
                // A request taken but not handed on gets the failure as its error.
                if (request != null) {
                    delivery.postResponse(request, Response.error(new VolleyError(e)));
                }
                continue;
            }
        }
    }
}
