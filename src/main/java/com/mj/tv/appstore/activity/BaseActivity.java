/*
 * Reads the channel type, apk type and package name from preferences and builds the session, data
 * and exit helpers in onCreate. Subclasses can use these fields only after calling super.onCreate.
 */
package com.mj.tv.appstore.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.mj.app.manager.CookieStore;
import com.mj.tv.appstore.manager.data.ActivityDataManager;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.support.AppEnterService;
import com.mj.tv.appstore.support.AppManager;

/**
 * 应用里各活动的基类：渠道、应用类型、会话与退出
 */
public class BaseActivity extends FragmentActivity {

    protected String channelType;
    protected String apkType;
    protected String appPackageName;
    protected int densityDpi;
    /** 进入应用，取得用户 ID 与会话 */
    protected AppEnterService appEnterService;
    protected CookieStore cookieStore;
    protected ActivityDataManager dataManager;
    protected AppManager appExitManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelType = (String) PreferenceStore.get(this, "channel_type", "");
        apkType = (String) PreferenceStore.get(this, "apk_type", "");
        // With no stored package name, the installed package name is used.
        appPackageName = (String) PreferenceStore.get(this, "packageName", getPackageName());
        // Read once per creation; a configuration change that recreates the activity reads it
        // again.
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        appEnterService = new AppEnterService(this);
        cookieStore = new CookieStore(this);
        dataManager = new ActivityDataManager(this);
        appExitManager = AppManager.getInstance();
    }

    /**
     * 确认退出时、关闭活动前调用
     */
    protected void onExitConfirmed() {
    }

    /**
     * LoginTask 在界面线程上交回登录结果："0000"、错误码加信息或 null
     */
    public void onLoginResult(String result) {
    }

    /**
     * Shows a long toast; it must be called on the UI thread, like any toast.
     */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
