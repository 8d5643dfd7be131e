/*
 * Device facts for payment requests: getMac defers to DeviceInfo, and isPackageInstalled asks the
 * PackageManager. init must run before isPackageInstalled is called with a null context.
 */
package com.obrilor.sdk.internal.util;

import android.content.Context;

import com.mj.tv.appstore.support.DeviceInfo;

/**
 * 支付请求带上的设备信息
 */
public class DeviceUtils {
    private static Context appContext;

    public static void init(Context context) {
        // Stores the application context, so this static field holds no Activity.
        appContext = context.getApplicationContext();
    }

    public static String getMac() {
        return DeviceInfo.getMacAddress();
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            (context != null ? context : appContext).getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
