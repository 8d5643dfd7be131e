package com.mj.payment.channel;

import android.content.Context;

/**
 * 设备与应用信息
 */
public class DeviceUtil {

    /** 应用的名称（清单里的 label） */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
