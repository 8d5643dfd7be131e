/*
 * Runtime permission checks built on ContextCompat.checkSelfPermission. hasPermissions and
 * lacksPermission are the negations of lacksPermissions and checkPermission, so every method comes
 * down to the single grant check.
 */
package com.mj.tv.appstore.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限的检查
 */
public class PermissionUtils {

    /**
     * 已授予时为 true
     */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return !lacksPermissions(context, permissions);
    }

    /**
     * 有一个未授予时为 true
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        // Returns at the first permission not granted. An empty array lacks nothing, so it returns
        // false and hasPermissions returns true.
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean lacksPermission(Context context, String permission) {
        return !checkPermission(context, permission);
    }
}
