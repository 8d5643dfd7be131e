/*
 * VolleyError subtype for parse failures, built from a response or cause.
 */
package com.draralor.volley;

public class ParseError extends VolleyError {

	public ParseError() {
	}

	public ParseError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

	public ParseError(Throwable cause) {
		super(cause);
	}
}
