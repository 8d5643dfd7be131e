package com.mj.tv.appstore.pojo;

/**
 * Scan state of the bind-phone QR: state 1 scanned, 2 done (with the server's message).
 */
public class CodeCallBackBean {
    private int state;
    private String result_msg;

    public int getState() {
        return state;
    }

    public String getResult_msg() {
        return result_msg;
    }
}
