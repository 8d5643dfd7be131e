/*
 * Task outcome: a typed result, or an error code and maybe a message.
 */
package com.obrilor.sdk.pay;

public interface PayCallback<T> {
    void onSuccess(T result);

    void onError(int errCode, String errMsg);
}
