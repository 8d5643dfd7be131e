package com.c.a;

/**
 * Stand-in for the Sina Weibo SDK's error: carries the HTTP status, -1 when the service can't be reached.
 */
public class n extends Exception {
    private final int statusCode;

    public n(int statusCode) {
        super("weibo service unavailable: " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
