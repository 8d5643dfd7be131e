package com.mj.tv.appstore.activity;

/**
 * 奥数首页（默认首页）：同专题首页
 */
public class AoShuHomePageActivity extends GkZtHomePageActivity {
}
