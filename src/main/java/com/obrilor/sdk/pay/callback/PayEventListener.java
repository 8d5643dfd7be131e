/*
 * Pay outcome callbacks; PayManager.pay calls onFailed when given no order.
 */
package com.obrilor.sdk.pay.callback;

public interface PayEventListener {
    int STATUS_NONE = 0;

    void onCompleted(String message);

    void onFailed(int errCode, String message);

    void onStatusChanged(int status);
}
