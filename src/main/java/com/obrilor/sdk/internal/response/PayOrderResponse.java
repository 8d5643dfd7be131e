/*
 * Wraps a successful order reply that PayOrderTask fills with retCode, retMsg and pageInfo; only
 * pageInfo can be read, and the other two appear only in toString.
 */
package com.obrilor.sdk.internal.response;

import com.obrilor.sdk.pay.callback.PayPageInfo;

import java.io.Serializable;

public final class PayOrderResponse implements Serializable {

    public PayPageInfo pageInfo;

    private int retCode;
    private String retMsg;

    public PayOrderResponse(int retCode, String retMsg, PayPageInfo pageInfo) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.pageInfo = pageInfo;
    }

    @Override
    public final String toString() {
        return "LoginResponse: [retCode=" + retCode + ", retMsg=" + retMsg + ", payQrCode=" + pageInfo + "]";
    }
}
