package com.mj.sdk.api;

/**
 * 登录接口用到的地址，与 com.mj.sdk.net.ApiConfig 相同
 */
public class ApiConfig extends com.mj.sdk.net.ApiConfig {
}
