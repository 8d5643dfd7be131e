package com.mj.tv.appstore.pojo;

/**
 * OAuth2 token reply of the messenger's open platform.
 */
public class WeChatQrCodeAuth2 {
    private String openid;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }
}
