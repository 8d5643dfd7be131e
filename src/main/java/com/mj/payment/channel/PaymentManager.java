/*
 * Keeps its page through a SoftReference, so the page can still be reclaimed under memory
 * pressure.
 */
package com.mj.payment.channel;

import android.app.Activity;

import java.lang.ref.SoftReference;

/**
 * 支付页持有的管理对象，只记着它所在的页面
 */
public class PaymentManager {
    private final SoftReference<Activity> activity;

    public PaymentManager(SoftReference<Activity> activity) {
        this.activity = activity;
    }
}
