/*
 * Shared slot for the app context and key: PayManager.init sets the context, and FetchKeyTask's
 * success stores the key.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

public final class AppContextHolder {

    public Context context;
    public String key;

    private static AppContextHolder instance;

    private AppContextHolder() {

    }

    public static AppContextHolder getInstance() {

        if (instance == null) {
            instance = new AppContextHolder();
        }

        return instance;
    }
}
