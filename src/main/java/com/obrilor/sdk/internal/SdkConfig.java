package com.obrilor.sdk.internal;

import android.net.Uri;

public final class SdkConfig {
    /**
     * Not final, so it can be changed at runtime; however, BaseTask's URL constants read it only
     * once, when that class is initialised. The JVM property ott.base.url, the app's one address
     * setting, moves it too.
     */
    public static String BASE_URL = System.getProperty("ott.base.url", "https://api.example");

    public static final Uri ACCOUNT_URI = Uri.parse("content://com.bestv.ott.contentprovider.AccountProvider/account");
}
