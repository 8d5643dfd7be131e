/*
 * Holds a response's status, body, ETag, charset and not-modified flag, and stamps an absolute
 * expiry time in milliseconds at construction. The short constructors assume status 200 and
 * notModified false.
 */
package com.draralor.volley;

public class NetworkResponse {
	public final int statusCode;
	public final byte[] data;
	public final String etag;
	public final String charset;
	public final boolean notModified;
	public long expiresAt;

	public NetworkResponse(int statusCode, byte[] data, String etag,
			String charset, boolean notModified) {
		this.statusCode = statusCode;
		this.data = data;
		this.etag = etag;
		this.charset = charset;
		this.notModified = notModified;
		this.expiresAt = System.currentTimeMillis() + Cache.DEFAULT_TTL; // 默认过期时间
	}

	public NetworkResponse(int statusCode, byte[] data, String etag,
			String charset, boolean notModified, int expiryTime) {
		this(statusCode, data, etag, charset, notModified);
		// Replaces the 20-minute default with a relative expiry, so an expiryTime of 60000 expires
		// one minute after construction.
		this.expiresAt = System.currentTimeMillis() + expiryTime;
	}

	public NetworkResponse(byte[] data) {
		this(200, data, "", "UTF-8", false);
	}

	public NetworkResponse(byte[] data, String etag) {
		this(200, data, etag, "UTF-8", false);
	}

	public NetworkResponse(byte[] data, String etag, String charset) {
		this(200, data, etag, charset, false);
	}
}
