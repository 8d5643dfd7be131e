package com.lenovo.leos.account;

import android.content.Context;

/**
 * Stand-in for the vendor's account service (third-party account binding), which no registry serves.
 * The service can't be reached: nothing is bound, unbinding fails and a lookup answers "-1".
 */
public class ThirdPartyAccountApi {

    public static void bindAccount(Context context, String token, String tokenSecret, String uid, String site,
            String realm) {
    }

    public static boolean unbindAccount(Context context, String realm) {
        return false;
    }

    public static String getBoundAccount(Context context, String realm) {
        return "-1";
    }
}
