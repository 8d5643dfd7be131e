package com.draralor.volley;

/**
 * An interface for performing requests.
 */
public interface Network {
    /**
     * Performs the specified request.
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
