/*
 * Writes the event name and values to the info log; context is unused and nothing is sent.
 */
package com.obrilor.sdk.internal.util;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

/**
 * 统计上报：SDK 没有统计服务地址，只写日志
 */
public class StatReporter {

    public static void report(Context context, String event, ContentValues values) {
        Log.i("StatReporter", event + " " + values);
    }
}
