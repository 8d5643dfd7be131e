/*
 * Verbose logging under one tag, switched by a flag read once from Log.isLoggable; messages are
 * formatted with Locale.US, and only when logging is on.
 */
package com.draralor.volley;

import android.util.Log;

import java.util.Locale;

public class VolleyLog {
    public static final String TAG = "Volley";

    public static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    public static void v(String format, Object... args) {
        if (DEBUG) {
            Log.v(TAG, String.format(Locale.US, format, args));
        }
    }
}
