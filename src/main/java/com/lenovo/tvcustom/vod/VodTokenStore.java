/*
 * Static accessors for the VOD token. Both use section "VOD" and key "Token" in PreferenceStore,
 * so they address the same entry.
 */
package com.lenovo.tvcustom.vod;

import android.content.Context;

import com.lenovo.tvcustom.prefs.PreferenceStore;

public class VodTokenStore {

    /** 获取token */
    public static String getToken(Context ctx) {
        return PreferenceStore.getValue(ctx, "VOD", "Token");
    }

    /** 设置token */
    public static void setToken(Context ctx, String token) {
        PreferenceStore.setValue(ctx, "VOD", "Token", token);
    }


}
