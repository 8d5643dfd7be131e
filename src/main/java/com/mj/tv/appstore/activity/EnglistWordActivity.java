/*
 * Answers the word page's lookup with speechLines of type 1.
 */
package com.mj.tv.appstore.activity;

import java.util.List;

/**
 * 一个英语单词：音标、美式读音和中文释义（词典查询 type 1）
 */
public class EnglistWordActivity extends WordActivity {

    @Override
    protected List<String> lookUp(String word) {
        return speechLines(1, word);
    }
}
