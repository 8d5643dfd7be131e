/*
 * Looks a term up first in the local idiom store and, when an entry's word matches exactly, shows
 * its pinyin, explanation, derivation and example; otherwise it falls back to the parent's
 * speech-service lookup.
 */
package com.mj.tv.appstore.activity;

import com.mj.tv.appstore.dao.IdiomDataBase;
import com.mj.tv.appstore.pojo.IdiomBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个词语或成语：成语从成语库里查，别的词用词典查询
 */
public class TermsActivity extends WordActivity {

    @Override
    protected List<String> lookUp(String word) throws Exception {
        for (IdiomBean idiom : IdiomDataBase.getFilledDao(this).searchByWord(word)) {
            if (word.equals(idiom.getWord())) {
                List<String> lines = new ArrayList<String>();
                lines.add("[" + idiom.getPinyin() + "]");
                lines.add("释义：" + idiom.getExplanation());
                lines.add("出处：" + idiom.getDerivation());
                lines.add("例句：" + idiom.getExample());
                return lines;
            }
        }
        // Runs on the worker thread started in WordActivity.onCreate, so the fallback's network
        // request is not on the main thread.
        return super.lookUp(word);
    }
}
