/*
 * Plain TextView subclass with the constructors for code and for XML inflation; it adds no
 * behavior.
 */
package com.mj.tv.appstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单词和释义行的文字
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
