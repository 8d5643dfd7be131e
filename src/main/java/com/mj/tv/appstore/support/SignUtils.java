package com.mj.tv.appstore.support;

import java.security.MessageDigest;

/**
 * Signature of the SDK QR sign-in: the lower-case hex SHA-1 of the given string.
 */
public class SignUtils {
    public static String sign(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
