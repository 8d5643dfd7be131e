/*
 * Signs request content with MD5 and returns an empty string instead of throwing on any failure.
 */
package com.obrilor.sdk.internal.util;

import java.security.MessageDigest;

/**
 * 支付请求签名：UTF-8 字节的 MD5，小写十六进制
 */
public class SignUtils {

    public static String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF turns the signed byte into 0..255, so -1 becomes ff; each of the 16
                // digest bytes gives two digits, 32 characters in all.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
