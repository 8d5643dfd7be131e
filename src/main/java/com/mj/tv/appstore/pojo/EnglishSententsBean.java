/*
 * Word list of one English unit, read from the list under result. Each ResultBean is one word with
 * its match text, group words and a path, all kept as raw strings.
 */
package com.mj.tv.appstore.pojo;

import java.util.List;

/**
 * 一个单元的英语单词表
 */
public class EnglishSententsBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One word entry; the field names equal the JSON keys, so a parser that maps by field name can
     * fill them.
     */
    public static class ResultBean {
        private String word;
        private String word_match;
        private String group_words;
        private String path;

        public String getWord() {
            return word;
        }

        public String getWord_match() {
            return word_match;
        }

        public String getGroup_words() {
            return group_words;
        }

        public String getPath() {
            return path;
        }
    }
}
