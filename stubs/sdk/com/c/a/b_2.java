package com.c.a;

/**
 * Stand-in for the Sina Weibo SDK's key helper: the account realm for an app key (here the key itself).
 */
public class b_2 {
    public static String hd(String appKey) {
        return appKey;
    }
}
