/*
 * Words of one unit grouped by lesson. The outer index is the lesson and the inner index the word
 * within it, so wordAndSentences.get(1).get(0) is the first word of the second lesson.
 */
package com.mj.tv.appstore.pojo;

import java.util.List;

/**
 * 一个单元的词语，每课一组
 */
public class WordAndSentenceBean {

    private List<List<WordAndSentencesBean>> wordAndSentences;

    public List<List<WordAndSentencesBean>> getWordAndSentences() {
        return wordAndSentences;
    }

    /**
     * One word with its lesson's text_name and tree_id, all strings read from the reply.
     */
    public static class WordAndSentencesBean {
        private String word;
        /** 每个字的拼音，空格分开 */
        private String word_match;
        private String text_name;
        private String tree_id;

        public String getWord() {
            return word;
        }

        public String getWord_match() {
            return word_match;
        }

        public String getText_name() {
            return text_name;
        }

        public String getTree_id() {
            return tree_id;
        }
    }
}
