/*
 * WeChat app payment parameters read from JSON by field name, all as strings. The package value
 * must arrive under the key packages, because that is the field's name.
 */
package com.mj.payment.pojo;

/**
 * 微信 App 支付参数
 */
public class ToWxpay {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String packages;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackages() {
        return packages;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
