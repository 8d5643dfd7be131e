/*
 * Two distinct codes, 100 and 101, so one onActivityResult can tell the two replies apart.
 */
package com.mj.sdk.config;

/**
 * startActivityForResult 的请求码
 */
public class ApiConfig {
    public static final Integer REQUEST_CODE = 100;
    public static final Integer PAYMENT_REQUEST_CODE = 101;
}
