/*
 * Sends one form-encoded POST with Apache HttpClient and returns the response body as a string
 * only when the status is 200; any other status yields null. The connect and socket timeouts are
 * each 5 seconds. Network and encoding errors propagate to the caller as exceptions.
 */
package com.mj.app.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 基于httpClient
 */
public class HttpUtils {

    private static final int SO_TIMEOUT = 5000;
    private static final int CONNECTION_TIMEOUT = 5000;

    public static String postForm(String url,String token,Map<String, String> paramsMap) throws Exception
    {
        BasicHttpParams params = new BasicHttpParams();
        //设置连接超时时间
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        //设置socket超时时间
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

        // A new client is built on each call, so no connections are shared between calls.
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        HttpPost httpPost = new HttpPost(url);
        String resultStr = null;
        
        // A null or empty map sends a request with no body and no Cookie header.
        if (paramsMap != null && paramsMap.size() > 0) {
            String sessionId = null;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : paramsMap.entrySet())
            {
                // An entry keyed "Cookie" is sent as a form field and its value is also reused in
                // the Cookie header. Without such an entry, sessionId stays null and the header
                // text ends in "null".
                if(TextUtils.equals("Cookie", entry.getKey())){
                    sessionId = entry.getValue();
                }
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
                        entry.getValue()));
            }
                // Parameters are URL-encoded as UTF-8 in the request body.
                HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8");
                httpPost.setEntity(entity);
                httpPost.setHeader("Cookie", "JSESSIONID =" + sessionId);
        }

        HttpResponse httpResponse = httpClient.execute(httpPost);
        System.out.println("http返回值：" + httpResponse.getStatusLine().getStatusCode());

        // Bodies of non-200 responses are never read, and the method returns null for them.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

            HttpEntity resEntity = httpResponse.getEntity();
            resultStr = EntityUtils.toString(resEntity);
            if (resEntity != null) {
                // Releases the entity's stream once its text has been read.
                resEntity.consumeContent();
            }
        }
        
        return resultStr;
        

        
    }

    
}
