/*
 * Base for one network call. It holds the url (also the cache key), both listeners, a retry
 * policy, a cancel flag and a status that goes PENDING, RUNNING, FINISHED as dispatchers and
 * delivery handle it. Subclasses supply only the parser, and deliver() routes a Response to the
 * success or the error listener.
 */
package com.draralor.volley;

import com.draralor.cache.CacheManager;

/**
 * 一个网络请求：子类在 parseNetworkResponse 里把收到的字节解析成 T
 */
public abstract class Request<T> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private final String url;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    /**
     * Each request creates its own policy instance, so retry counts are never shared between
     * requests.
     */
    private final RetryPolicy retryPolicy = new DefaultRetryPolicy();
    /**
     * canceled and status are volatile because callers, dispatcher threads and the main thread
     * write and read them.
     */
    private volatile boolean canceled;
    private volatile Status status = Status.PENDING;
    private Cache.Entry cacheEntry;
    private Response<T> response;

    public Request(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    public String getUrl() {
        return url;
    }

    /**
     * The key equals the url, so two requests for the same url share one cache entry.
     */
    public String getCacheKey() {
        return url;
    }

    /** 子类返回 false 时不读也不写缓存；CacheManager 关闭缓存时也是这样 */
    public boolean shouldCache() {
        return CacheManager.isCacheEnabled();
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Status getStatus() {
        return status;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    public void setCacheEntry(Cache.Entry entry) {
        cacheEntry = entry;
    }

    public Cache.Entry getCacheEntry() {
        return cacheEntry;
    }

    /** 缓存数据没有过期时可直接分发 */
    public boolean canDeliverFromCache() {
        // Answers false until an entry has been set through setCacheEntry.
        return cacheEntry != null && !cacheEntry.isExpired();
    }

    void setResponse(Response<T> response) {
        this.response = response;
    }

    public void addMarker(String tag) {
        VolleyLog.v("%s %s", tag, url);
    }

    void finish(String tag) {
        addMarker(tag);
        // The marker is logged first, and only then does the status flip to FINISHED.
        status = Status.FINISHED;
    }

    @SuppressWarnings("unchecked")
    void deliver(Response<?> response) {
        // The unchecked cast relies on the response coming from this request's own
        // parseNetworkResponse. Either listener may be null, in which case that outcome is dropped
        // without notice.
        if (response.isSuccess()) {
            if (listener != null) {
                listener.onResponse((T) response.result);
            }
        } else if (errorListener != null) {
            errorListener.onErrorResponse(response.error);
        }
    }
}
