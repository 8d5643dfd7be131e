/*
 * Builds a ProgressDialog with a message and a cancelable flag, and returns it without showing it.
 */
package com.mj.tv.appstore.support;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * 对话框
 */
public class DialogUtils {

    /**
     * 加载中对话框，调用者负责 show/dismiss
     */
    public static Dialog createLoadingDialog(Activity activity, String msg, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        // With cancelable false, neither the back key nor a touch outside closes the dialog; the
        // caller must dismiss it.
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
