/*
 * Reply of the pronunciation lookup, parsed from the JSON string that SpeechUtils.requestSpeech
 * returns. Callers check errorCode before reading basic.
 */
package com.mj.tv.appstore.pojo;

import java.util.List;

/**
 * 读音查询（SpeechUtils.requestSpeech）的回答：errorCode 为 "0" 时 basic 有读音与释义
 */
public class EngWordBean {

    private String errorCode;
    private BasicBean basic;

    public String getErrorCode() {
        return errorCode;
    }

    public BasicBean getBasic() {
        return basic;
    }

    /**
     * Pronunciation block: the US speech value, the phonetic spelling and explains, which holds
     * one string per meaning.
     */
    public static class BasicBean {
        private String usspeech;
        private String phonetic;
        private List<String> explains;

        public String getUsspeech() {
            return usspeech;
        }

        public String getPhonetic() {
            return phonetic;
        }

        public List<String> getExplains() {
            return explains;
        }
    }
}
