/*
 * TextView showing one word of a word list, with the pinyin line above the word, centered and
 * focusable.
 */
package com.mj.tv.appstore.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.mj.tv.appstore.pojo.FontBean;

/**
 * 词表里的一个词：上一行拼音，下一行词
 */
public class FontViewForWordList extends TextView {

    public FontViewForWordList(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(28);
        // Focusable so key navigation can land on each word.
        setFocusable(true);
    }

    public void setFont(FontBean font) {
        // For example, word 你好 with parts [nǐ, hǎo] shows "nǐ hǎo" above "你好".
        setText(TextUtils.join(" ", font.getParts()) + "\n" + font.getWord());
    }
}
