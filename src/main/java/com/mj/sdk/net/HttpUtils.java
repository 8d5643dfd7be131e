/*
 * Form POST helpers. request turns a loosely typed map into strings and passes it to the inherited
 * postForm with no headers. requestWithHeaders builds the POST itself, with UTF-8 form encoding
 * and the caller's headers. Both let network and encoding exceptions reach the caller.
 */
package com.mj.sdk.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * ApiRequests 的 HTTP 请求：表单 POST，键 "Cookie" 是会话 id
 */
public class HttpUtils extends com.mj.app.common.HttpUtils {

    /**
     * 返回 200 时的响应体，否则 null；charset 只为与调用处一致，请求体总是 UTF-8
     */
    public static String request(String url, String charset, Map params) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        if (params != null) {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                // Keys and values go through String.valueOf, so {count: 3, note: null} becomes
                // count="3" and note=null, and a null params map sends an empty form.
                form.put(String.valueOf(key), value == null ? null : String.valueOf(value));
            }
        }
        return postForm(url, null, form);
    }

    /**
     * 表单 POST，请求头另给；返回 200 时的响应体，否则 null
     */
    public static String requestWithHeaders(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // setHeader replaces an earlier header of the same name, and header names ignore
                // case, so Cookie and cookie keys end up as one header.
                httpPost.setHeader(entry.getKey(), entry.getValue());
            }
        }
        HttpResponse response = new DefaultHttpClient().execute(httpPost);
        if (response.getStatusLine().getStatusCode() != 200) {
            return null;
        }
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}
