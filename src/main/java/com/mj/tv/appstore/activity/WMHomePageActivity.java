package com.mj.tv.appstore.activity;

public class WMHomePageActivity extends BaseActivity {
}
