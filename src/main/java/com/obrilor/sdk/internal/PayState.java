/*
 * Process-wide slot holding the order and listener of the latest PayManager.pay call.
 */
package com.obrilor.sdk.internal;

import com.obrilor.sdk.pay.PayOrder;
import com.obrilor.sdk.pay.callback.PayEventListener;

public enum PayState {
    INSTANCE;
    public PayOrder order;
    public PayEventListener listener;
}
