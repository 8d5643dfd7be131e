/*
 * Shows a toast at once; makeText needs a thread with a Looper, so call this from the main thread.
 */
package com.mj.payment.channel;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息；longShow 为 true 时显示得久一些
 */
public class UiHelper {

    public static void showToast(Context context, String message, boolean longShow) {
        Toast.makeText(context, message, longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
