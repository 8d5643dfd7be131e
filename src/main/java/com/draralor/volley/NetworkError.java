/*
 * VolleyError subtype for network failures, built from a cause or response.
 */
package com.draralor.volley;

public class NetworkError extends VolleyError {

	public NetworkError() {
	}

	public NetworkError(Throwable cause) {
		super(cause);
	}

	public NetworkError(NetworkResponse response) {
		super(response);
	}

}
