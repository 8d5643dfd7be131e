/*
 * Server endpoints, each formed once at class load as BASE_URL plus a fixed path, so changing
 * AppConstants.BASE_URL moves every endpoint. HOST_URL is BASE_URL itself.
 */
package com.mj.sdk.net;

import com.mj.app.common.AppConstants;

/**
 * 接口地址，全部由 AppConstants.BASE_URL 得出
 */
public class ApiConfig {
    public static final String BASE_URL = AppConstants.BASE_URL;
    public static final String HOST_URL = BASE_URL;
    /**
     * Every path starts with a slash, so BASE_URL must not end with one or the URLs get a double
     * slash.
     */
    public static final String AUTHORITY = BASE_URL + "/auth/authority";
    public static final String CHANNEL_URL = BASE_URL + "/channel";
    public static final String APK_URL = BASE_URL + "/topics/zt";
    public static final String GAME_URL = BASE_URL + "/topics/group";
    public static final String LIST_URL = BASE_URL + "/topics/course/list";
    public static final String PRODUCT = BASE_URL + "/product/detail";
    public static final String POWER_URL = BASE_URL + "/power";
    public static final String DATA_URL = BASE_URL + "/data";
    public static final String USER = BASE_URL + "/user/reload";
    public static final String AD_URL = BASE_URL + "/ad";
    public static final String LOG_URL = BASE_URL + "/logs";
    public static final String LOTTERY_URL = BASE_URL + "/activity";
}
