package com.mj.tv.appstore.pojo;

/**
 * Client-credential token reply of the messenger's open platform.
 */
public class WechatQRCodeLoginToken {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
