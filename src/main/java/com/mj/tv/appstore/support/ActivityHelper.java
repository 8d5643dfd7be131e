/*
 * Keeps a reference to one Activity, set once in the constructor.
 */
package com.mj.tv.appstore.support;

import android.app.Activity;

/**
 * 页面所在活动的通用帮助
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
