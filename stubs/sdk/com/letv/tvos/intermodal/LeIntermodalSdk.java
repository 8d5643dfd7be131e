package com.letv.tvos.intermodal;

import android.content.Context;

/**
 * Stand-in for the Letv intermodal SDK, which no registry serves: set-up calls that do nothing.
 */
public class LeIntermodalSdk {

    public static void setDebug(boolean debug) {
    }

    public static void init(Context context) {
    }
}
