/*
 * Performs a request as a plain HttpURLConnection call, looping until it returns a NetworkResponse
 * or throws. A cached entry's etag is sent as If-None-Match, and a 304 reply is answered from that
 * entry. A 401 or 403 becomes AuthError with the response, and any other non-2xx status becomes
 * ServerError. Socket timeouts go to the request's RetryPolicy, which either allows another pass
 * of the loop or ends it by throwing.
 */
package com.draralor.volley.toolbox;

import com.draralor.volley.AuthError;
import com.draralor.volley.Cache;
import com.draralor.volley.Network;
import com.draralor.volley.NetworkError;
import com.draralor.volley.NetworkResponse;
import com.draralor.volley.Request;
import com.draralor.volley.RetryPolicy;
import com.draralor.volley.ServerError;
import com.draralor.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 用 HttpURLConnection 执行 GET；超时按请求的 RetryPolicy 重试
 */
public class BasicNetwork implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        RetryPolicy policy = request.getRetryPolicy();
        while (true) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                conn.setConnectTimeout(policy.getConnectTimeout());
                conn.setReadTimeout(policy.getReadTimeout());
                Cache.Entry entry = request.getCacheEntry();
                // Empty etags are skipped, so an entry whose etag was blanked is fetched in full.
                if (entry != null && entry.etag != null && entry.etag.length() > 0) {
                    conn.setRequestProperty("If-None-Match", entry.etag);
                }
                int status = conn.getResponseCode();
                // A 304 carries no body, so the data, etag and charset come from the cached entry.
                if (status == HttpURLConnection.HTTP_NOT_MODIFIED && entry != null) {
                    return new NetworkResponse(status, entry.data, entry.etag, entry.charset, true);
                }
                // For status 400 and above the body is read from the error stream, because
                // getInputStream throws for those codes.
                byte[] data = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
                NetworkResponse response = new NetworkResponse(status, data, conn.getHeaderField("ETag"),
                        charset(conn.getContentType()), false);
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new AuthError(response);
                }
                if (status < 200 || status > 299) {
                    throw new ServerError();
                }
                return response;
            } catch (SocketTimeoutException e) {
                policy.retry(new NetworkError(e));
            } catch (IOException e) {
                // Any other I/O failure ends the request at once, with no retry.
                throw new NetworkError(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Takes the value after "charset=" in Content-Type, matched case-sensitively: "text/html;
     * charset=GBK" gives "GBK". A missing header or a missing parameter gives UTF-8.
     */
    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.startsWith("charset=")) {
                    return part.substring(8);
                }
            }
        }
        return "UTF-8";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream, such as an error status with no body, yields an empty array.
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
