/*
 * Blocking HTTP client for the SDK. get and post both go through request, which sends a form body
 * only when one is given. It returns the UTF-8 text of the body for status 200, and null for any
 * other status, timeout or exception. A connection that was opened is disconnected in the finally
 * block on every path.
 */
package com.obrilor.sdk.internal.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SDK 的 HTTP 请求：返回 200 时的响应体，否则 null
 */
public class HttpUtils {

    public static String get(String url) {
        return request(url, null);
    }

    /** formBody 已是 a=b&c=d 形式 */
    public static String post(String url, String formBody) {
        return request(url, formBody);
    }

    private static String request(String url, String formBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10 seconds each for connecting and for each read, so a stalled server ends in a
            // caught exception and null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A null body means GET; any non-null body, even an empty one, makes a POST.
            if (formBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body has to be written before getResponseCode, which sends the request and
                // waits for the reply.
                OutputStream out = conn.getOutputStream();
                out.write(formBody.getBytes("UTF-8"));
                out.close();
            }
            // Only 200 counts as success; for example, 201 or 204 also return null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, and the loop also stops on 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            // Decoding happens only after all bytes are collected, so a multi-byte character split
            // across two reads stays whole.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Logs the URL with the stack trace; the caller sees only null.
            Log.e("HttpUtils", "request " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
