package com.mj.payment.channel;

import android.content.Context;

import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.tv.appstore.support.DeviceInfo;

/**
 * 支付用到的设备信息，取自 DeviceInfo
 */
public class DeviceUtil {

    /** "TV"、"PAD" 或 "PHONE" */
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

    public static String getAppName(Context context) {
        return Payment_V2_Activity.getAppName(context);
    }

    /** 手机在应用内用微信、支付宝付款，电视和平板扫码付款 */
    public static boolean shouldUseQrPay(Context context) {
        return !"PHONE".equals(getDeviceType(context));
    }
}
