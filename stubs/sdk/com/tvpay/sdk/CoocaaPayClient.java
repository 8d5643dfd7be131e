package com.tvpay.sdk;

import android.content.Context;

/**
 * Stand-in for the Coocaa TV pay client, which no registry serves. Its billing is absent here: every payment
 * answers result 1 (failed), so nothing is ever paid through it.
 */
public class CoocaaPayClient {

    public interface PayCallback {
        void onPayResult(int result, String orderNo, String extraA, String extraB, double price, String apCode, String message);
    }

    public CoocaaPayClient(Context context) {
    }

    public void pay(PayOrderParams params, PayCallback callback) {
        callback.onPayResult(1, params.orderNo, "", "", params.price, params.appCode, "支付服务不可用");
    }
}
