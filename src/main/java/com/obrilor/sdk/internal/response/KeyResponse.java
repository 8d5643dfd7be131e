/*
 * Pairs a message with a key string; it is built through the constructor, yet both fields stay
 * public and writable.
 */
package com.obrilor.sdk.internal.response;

/**
 * 获取密钥的结果：key 即之后签名用的应用密钥
 */
public final class KeyResponse {
    public String message;
    public String key;

    public KeyResponse(String message, String key) {
        this.message = message;
        this.key = key;
    }
}
