/*
 * Pairs a word with its per-character pinyin list, both set once by the constructor.
 * FontViewForWordList joins the parts with spaces above the word.
 */
package com.mj.tv.appstore.pojo;

import java.util.List;

/**
 * 一个词和它每个字的拼音
 */
public class FontBean {

    private String word;
    private List<String> parts;

    public FontBean(String word, List<String> parts) {
        this.word = word;
        this.parts = parts;
    }

    public String getWord() {
        return word;
    }

    public List<String> getParts() {
        return parts;
    }
}
