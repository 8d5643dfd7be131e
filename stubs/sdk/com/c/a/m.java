package com.c.a;

/**
 * Stand-in for the Sina Weibo client SDK (password token exchange), which no registry serves.
 * The sign-in never completes: the service can't be reached, so w throws n with status -1.
 */
public class m {
    public static String aKR = "";
    public static String aKS = "";

    public a_2 w(String user, String password, String mode) throws n {
        throw new n(-1);
    }
}
