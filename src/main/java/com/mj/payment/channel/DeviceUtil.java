/*
 * Static wrappers over DeviceInfo for the app and device details used by the payment code;
 * shouldUseQrPay builds on getDeviceType.
 */
package com.mj.payment.channel;

import android.content.Context;

import com.mj.tv.appstore.support.DeviceInfo;

/**
 * 设备与应用信息
 */
public class DeviceUtil {

    /** 应用的名称（清单里的 label） */
    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when the app has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** "TV"、"PAD" 或 "PHONE"（取自 DeviceInfo） */
    public static String getDeviceType(Context context) {
        return DeviceInfo.getTerminalType(context);
    }

    public static String getMac() {
        return DeviceInfo.getMacAddress();
    }

    public static String getVersionName(Context context) {
        return DeviceInfo.getAppVersionName(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    /** 手机在应用内用微信、支付宝付款，电视和平板扫码付款 */
    public static boolean shouldUseQrPay(Context context) {
        // Any type other than exactly PHONE, including null or a lower-case value, counts as a
        // QR-pay device.
        return !"PHONE".equals(getDeviceType(context));
    }
}
