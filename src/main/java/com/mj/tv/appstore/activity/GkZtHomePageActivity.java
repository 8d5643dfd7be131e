package com.mj.tv.appstore.activity;

public class GkZtHomePageActivity extends BaseActivity {
}
