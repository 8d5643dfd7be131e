package com.mj.tv.appstore.activity;

public class AoShuHomePageActivity extends BaseActivity {
}
