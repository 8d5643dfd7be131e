/*
 * Per-request timeouts and retry counting for the network layer; retry() either uses up one
 * attempt or throws to end the attempts.
 */
package com.draralor.volley;

/**
 * 请求的超时与重试策略
 */
public interface RetryPolicy {
    int getCurrentRetryCount();

    /** 准备下一次重试；没有剩余次数时抛出 error */
    void retry(VolleyError error) throws VolleyError;

    int getConnectTimeout();

    int getReadTimeout();
}
