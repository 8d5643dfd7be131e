package com.hiveview.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the DoMyBox (hiveview) cash pay screen, opened by the action com.hiveview.pay.cashpay, which no
 * registry serves. Its billing is absent here: it returns at once with a payCashResult whose code is not
 * N000000 (not paid).
 */
public class CashPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("payCashResult", "{\"code\":\"E000001\",\"msg\":\"未支付\"}"));
        finish();
    }
}
