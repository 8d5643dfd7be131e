/*
 * Two separate steps that callers chain: Base64 text to bytes, then AES decryption of those bytes.
 * Each step catches every exception and returns null, so a null from either means bad input or a
 * bad key.
 */
package com.obrilor.sdk.internal.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 解码与 AES（ECB/PKCS5Padding，密钥为字符串的 UTF-8 字节）解密；失败时返回 null
 */
public class CryptoUtils {

    public static byte[] decode(String content) {
        try {
            return Base64.decode(content, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decrypt(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES accepts only keys of 16, 24 or 32 bytes; a key string of any other UTF-8 length
            // fails here, and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
