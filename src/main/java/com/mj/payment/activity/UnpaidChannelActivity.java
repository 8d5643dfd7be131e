/*
 * Ends itself inside onCreate: it logs the order code and all extras, returns RESULT_CODE with
 * back 0, and finishes before any layout is set.
 */
package com.mj.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 渠道支付页的共同部分，用于其渠道支付 SDK 不在本项目中的渠道：收下订单参数，
 * 按缺席的计费给出的结果返回 —— 未支付（back=0）。
 */
public class UnpaidChannelActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(getClass().getSimpleName(), "order " + getIntent().getStringExtra("orderCode") + " "
                + getIntent().getExtras() + ": no billing for this channel, not paid");
        setResult(RESULT_CODE, new Intent().putExtra("back", 0));
        finish();
    }
}
