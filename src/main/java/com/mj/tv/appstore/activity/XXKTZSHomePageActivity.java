package com.mj.tv.appstore.activity;

public class XXKTZSHomePageActivity extends BaseActivity {
}
