package com.c.a;

/**
 * Stand-in for the Sina Weibo SDK's access token; the stand-in m never issues one.
 */
public class a_2 {
    public String getToken() {
        return null;
    }

    /** token secret */
    public String yV() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    /** screen name */
    public String yU() {
        return null;
    }
}
