package com.mj.tv.appstore.pojo;

/**
 * SDK ticket reply of the messenger's open platform.
 */
public class WechatQRCodeTicket {
    private int errcode;
    private String errmsg;
    private String ticket;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getTicket() {
        return ticket;
    }
}
