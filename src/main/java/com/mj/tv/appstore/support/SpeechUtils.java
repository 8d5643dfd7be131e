/*
 * Sends the form parameters type and q to SPEECH_URL through com.mj.sdk.net.HttpUtils and returns
 * the raw reply string, which callers parse as EngWordBean.
 */
package com.mj.tv.appstore.support;

import com.mj.sdk.net.ApiConfig;
import com.mj.sdk.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 词典读音查询：type 1 英语单词，2 汉字和词语；回答是 EngWordBean 的 JSON
 */
public class SpeechUtils {

    /**
     * Built once from ApiConfig.BASE_URL when the class loads.
     */
    public static final String SPEECH_URL = ApiConfig.BASE_URL + "/speech/lookup";

    /**
     * 阻塞的网络请求，不要在界面线程上调用；失败时返回 null
     */
    public static String requestSpeech(int type, String word) {
        // Any exception is printed and turned into null, so callers must test for null before
        // parsing. For example, requestSpeech(1, "apple") sends type=1 and q=apple.
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", String.valueOf(type));
            params.put("q", word);
            return HttpUtils.request(SPEECH_URL, "utf-8", params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
