package com.obrilor.sdk.internal;

import android.net.Uri;

public final class SdkConfig {
    /**
     * Not final, so it can be changed at runtime; however, BaseTask's URL constants read it only
     * once, when that class is initialised.
     */
    public static String BASE_URL = "https://api.example";

    public static final Uri ACCOUNT_URI = Uri.parse("content://com.bestv.ott.contentprovider.AccountProvider/account");
}
