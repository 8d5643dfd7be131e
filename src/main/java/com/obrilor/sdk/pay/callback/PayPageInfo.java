/*
 * Order id and pay URL taken from the order response's data, filled by PayOrderTask and passed
 * inside PayOrderResponse. The copy constructor copies both fields and throws NullPointerException
 * on null.
 */
package com.obrilor.sdk.pay.callback;

import java.io.Serializable;

public class PayPageInfo implements Serializable {

    private static final long serialVersionUID = -4602542302424921832L;

    private String orderId;
    private String payUrl;

    public PayPageInfo(String orderId, String payUrl) {
        this.orderId = orderId;
        this.payUrl = payUrl;
    }

    public PayPageInfo(PayPageInfo info) {
        this.orderId = info.orderId;
        this.payUrl = info.payUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getURL() {
        return payUrl;
    }
}
