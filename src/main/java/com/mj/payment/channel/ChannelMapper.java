/*
 * Channel helpers for the payment pages.
 */
package com.mj.payment.channel;

import android.content.Context;

/**
 * 渠道相关：是否扫码支付、当贝渠道码；md5 即 support.DeviceUtil 的
 */
public class ChannelMapper extends com.mj.tv.appstore.support.DeviceUtil {

    /** true：扫码支付（电视、平板）；false：手机上显示微信、支付宝按钮 */
    public static boolean isAuthorized(Context context) {
        return DeviceUtil.shouldUseQrPay(context);
    }

    /** 当贝支付界面的渠道码：去掉 "BH_TV_"、"DB_" 前缀的渠道名 */
    public static String toChannelCode(String channelType) {
        // Only one leading prefix is removed: DB_X gives X, BH_TV_DB_X gives DB_X, and null gives
        // the empty string.
        return channelType == null ? "" : channelType.replaceFirst("^(BH_TV_|DB_)", "");
    }
}
