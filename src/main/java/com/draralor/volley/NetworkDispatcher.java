/*
 * Worker thread that takes requests one at a time from a shared network queue and runs each
 * through the Network. It parses the bytes with the request's own parser and hands every outcome,
 * success or error, to the ResponseDelivery. Cacheable successes are also written to the Cache
 * under the request's cache key before delivery. quit() stops the thread by setting a flag and
 * then interrupting its blocking take.
 */
package com.draralor.volley;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

/**
 * 网络线程：执行请求，解析结果，写入缓存，再交给 delivery
 */
public class NetworkDispatcher extends Thread {
    private final BlockingQueue<Request<?>> queue;
    private final Network network;
    private final Cache cache;
    private final ResponseDelivery delivery;
    /**
     * volatile so that run() sees the flag written by quit() on another thread once the interrupt
     * arrives.
     */
    private volatile boolean quitting = false;

    public NetworkDispatcher(BlockingQueue<Request<?>> queue, Network network, Cache cache,
            ResponseDelivery delivery) {
        this.queue = queue;
        this.network = network;
        this.cache = cache;
        this.delivery = delivery;
    }

    public void quit() {
        quitting = true;
        // The flag is set before the interrupt so the InterruptedException in run() finds it true
        // and returns; an interrupt without the flag only restarts the wait.
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Request<?> request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                if (quitting) {
                    return;
                }
                continue;
            }
            request.addMarker("network-queue-take");
            // A request cancelled while it waited in the queue is finished with no network call
            // and no delivery.
            if (request.isCanceled()) {
                request.finish("network-discard-cancelled");
                continue;
            }
            request.setStatus(Request.Status.RUNNING);
            Response<?> response;
            try {
                NetworkResponse networkResponse = network.performRequest(request);
                response = request.parseNetworkResponse(networkResponse);
                // Only parsed successes are stored; a body that parses to an error result is
                // delivered but never cached.
                if (request.shouldCache() && response.isSuccess()) {
                    Cache.Entry entry = new Cache.Entry();
                    entry.data = networkResponse.data;
                    entry.etag = networkResponse.etag;
                    entry.charset = networkResponse.charset;
                    entry.expiresAt = networkResponse.expiresAt;
                    cache.put(request.getCacheKey(), entry);
                    request.addMarker("network-cache-written");
                }
            } catch (VolleyError e) {
                response = Response.error(e);
            } catch (Exception e) {
                // Any other exception, including a runtime error thrown by a subclass parser,
                // becomes an error Response, so the loop keeps running and the listener still
                // hears of it.
                response = Response.error(new VolleyError(e));
            }
            delivery.postResponse(request, response);
        }
    }
}
