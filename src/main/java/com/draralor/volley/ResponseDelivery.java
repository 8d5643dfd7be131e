/*
 * Single callback through which dispatchers hand back each request's final Response, leaving the
 * choice of thread to the implementation.
 */
package com.draralor.volley;

/**
 * 把解析好的结果（或错误）交回请求的监听者
 */
public interface ResponseDelivery {
    void postResponse(Request<?> request, Response<?> response);
}
