/*
 * Glide loads the relationPic extra into the image view asynchronously, tied to this page's
 * lifecycle, so a load still running stops when the page is destroyed.
 */
package com.mj.tv.appstore.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mj.tv.appstore.R;

/**
 * 广告图：全屏显示 relationPic，返回键关闭
 */
public class ADActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        Glide.with(this).load(getIntent().getStringExtra("relationPic")).into((ImageView) findViewById(R.id.iv_ad));
    }
}
