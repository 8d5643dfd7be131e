/*
 * Supplies the dictation screen with one unit's English words, fetched by the unit path and kept
 * in server order, along with its title and speech type 1.
 */
package com.mj.tv.appstore.activity;

import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.pojo.EnglishSententsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个单元英语单词的听写（index 是单元序号，path 是单元）
 */
public class BeginEnglishDictationActivity extends XbDictationActivity {

    @Override
    protected String dictationTitle() {
        // index is zero-based: index 0 shows "Unit 1 听写".
        return "Unit " + (getIntent().getIntExtra("index", 0) + 1) + " 听写";
    }

    @Override
    protected int speechType() {
        return 1;
    }

    @Override
    protected List<String> loadWords() {
        List<String> list = new ArrayList<String>();
        String json = ApiRequests.fetchEnglishWordList(getIntent().getStringExtra("path"));
        // Each entry in the parsed result gives one word; any other field of the entry is not
        // used.
        for (EnglishSententsBean.ResultBean word : JsonParser.fromJson(json, EnglishSententsBean.class).getResult()) {
            list.add(word.getWord());
        }
        return list;
    }
}
