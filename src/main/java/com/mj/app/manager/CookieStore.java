/*
 * Keeps a single session id in PreferenceStore under the key JSESSIONID, so every save overwrites
 * the last one and every CookieStore instance reads the same value.
 */
package com.mj.app.manager;

import android.content.Context;

import com.mj.tv.appstore.manager.prefs.PreferenceStore;

/**
 * 保存服务器的会话 id（JSESSIONID）；登录与进入应用得到的会话都由 saveAuthority 存、getAuthority 读出
 */
public class CookieStore {

    private static final String KEY_SESSION = "JSESSIONID";

    private Context context;

    public CookieStore(Context context) {
        this.context = context;
    }

    /**
     * 当前会话 id，没有时为 ""
     */
    public String getAuthority() {
        return (String) PreferenceStore.get(context, KEY_SESSION, "");
    }

    public void saveAuthority(String sessionId, String channelType) {
        PreferenceStore.put(context, KEY_SESSION, sessionId);
    }
}
