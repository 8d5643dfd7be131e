/*
 * Adds nothing to CookieStore; it only builds that store from a context under this package.
 */
package com.mj.tv.appstore.manager.data;

import android.content.Context;

import com.mj.app.manager.CookieStore;

/**
 * 活动与页面用到的数据：会话 id（getAuthority）
 */
public class ActivityDataManager extends CookieStore {

    public ActivityDataManager(Context context) {
        super(context);
    }
}
