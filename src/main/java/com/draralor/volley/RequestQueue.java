/*
 * Owns two blocking queues and the dispatcher threads that drain them. Requests that want caching
 * go to the cache queue, the rest go straight to the network queue, and cache dispatchers are also
 * handed the network queue. Every dispatcher shares one Cache and one delivery that posts results
 * to the main Looper. The call order is: construct, start() to launch all threads, add() as
 * needed, then stop() to quit them.
 */
package com.draralor.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 请求队列：先经缓存线程，缓存没有或已过期时再交给网络线程；结果在主线程分发
 */
public class RequestQueue {
    private final BlockingQueue<Request<?>> cacheQueue = new LinkedBlockingQueue<Request<?>>();
    private final BlockingQueue<Request<?>> networkQueue = new LinkedBlockingQueue<Request<?>>();
    private final Cache cache;
    private final CacheDispatcher[] cacheDispatchers;
    private final NetworkDispatcher[] networkDispatchers;

    public RequestQueue(Cache cache, Network network, int cacheThreads, int networkThreads) {
        this.cache = cache;
        // Bound to the main looper, so listeners always run on the main thread, whichever
        // dispatcher thread produced the result.
        final Handler handler = new Handler(Looper.getMainLooper());
        ResponseDelivery delivery = new ResponseDelivery() {
            @Override
            public void postResponse(final Request<?> request, final Response<?> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation is checked again here because cancel() may be called while
                        // the request is in flight; a cancelled request is still marked finished.
                        if (!request.isCanceled()) {
                            request.deliver(response);
                        }
                        request.finish("done");
                    }
                });
            }
        };
        // A thread count of 0 gives an empty array, so that queue then has no thread draining it.
        cacheDispatchers = new CacheDispatcher[cacheThreads];
        for (int i = 0; i < cacheThreads; i++) {
            cacheDispatchers[i] = new CacheDispatcher(cacheQueue, networkQueue, cache, delivery);
        }
        networkDispatchers = new NetworkDispatcher[networkThreads];
        for (int i = 0; i < networkThreads; i++) {
            networkDispatchers[i] = new NetworkDispatcher(networkQueue, network, cache, delivery);
        }
    }

    public void start() {
        for (CacheDispatcher d : cacheDispatchers) {
            d.start();
        }
        for (NetworkDispatcher d : networkDispatchers) {
            d.start();
        }
    }

    public void stop() {
        for (CacheDispatcher d : cacheDispatchers) {
            d.quit();
        }
        for (NetworkDispatcher d : networkDispatchers) {
            d.quit();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.addMarker("add-to-queue");
        // shouldCache() is read once at add time, so toggling caching later does not move requests
        // already queued.
        if (request.shouldCache()) {
            cacheQueue.add(request);
        } else {
            networkQueue.add(request);
        }
        return request;
    }

    public Cache getCache() {
        return cache;
    }
}
