/*
 * Checked exception that may carry a NetworkResponse. Only the NetworkResponse constructor sets
 * it; every other constructor leaves it null and passes the message or cause to Exception.
 */
package com.draralor.volley;

/**
 * 请求失败的基类；networkResponse 是出错时收到的回应（可能为空）
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
