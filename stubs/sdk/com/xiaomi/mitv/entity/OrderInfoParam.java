package com.xiaomi.mitv.entity;

/**
 * Stand-in for the Xiaomi TV pay order parameters (see MitvClient): a plain holder.
 */
public class OrderInfoParam {
    public String country, deviceID, language, sdk_version, codever, bizChannel, mac, customerOrderId, orderDesc, rid;
    public int platform, biz;
    public long appId, trxAmount;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setCodever(String codever) {
        this.codever = codever;
    }

    public void setBiz(int biz) {
        this.biz = biz;
    }

    public void setBizChannel(String bizChannel) {
        this.bizChannel = bizChannel;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setCustomerOrderId(String customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    public void setTrxAmount(long trxAmount) {
        this.trxAmount = trxAmount;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
