/*
 * Result of PayManager.init: onSuccess gets null, onError gets the task's code.
 */
package com.obrilor.sdk.pay.callback;

public interface PayResultListener {
    void onSuccess(String s);

    void onError(int code, String message);
}
