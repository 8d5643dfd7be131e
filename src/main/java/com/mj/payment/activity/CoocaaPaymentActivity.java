/*
 * Hands the order from the launching intent to CoocaaPayClient as soon as the activity is created
 * and turns the pay callback into this activity's result. Both the callback and the back key go
 * through onBackPressed. It returns RESULT_CODE with the outcome in the "back" extra: RESULT_OK,
 * 0, or RESULT_CODE if back is pressed before any callback.
 */
package com.mj.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tvpay.sdk.CoocaaPayClient;
import com.tvpay.sdk.PayOrderParams;

public class CoocaaPaymentActivity extends BaseActivity {
    private static final String TAG = "CoocaaPaymentActivity";
    private String productName;
    private String orderPrice;
    private String productId;
    private String orderCode;
    private String notifyUrl;
    private Integer resultCode = RESULT_CODE;

    private String apkType;

    private String appCode;

    private CoocaaPayClient payClient;//酷开支付代理类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apkType = getIntent().getStringExtra("apkType");
        productName = getIntent().getStringExtra("productName");
        orderPrice = getIntent().getStringExtra("orderPrice");
        orderCode = getIntent().getStringExtra("orderCode");
        productId = getIntent().getStringExtra("productId");
        notifyUrl = getIntent().getStringExtra("notifyUrl");
        appCode = getIntent().getStringExtra("appCode");
        payClient = new CoocaaPayClient(this);
        startPay();

    }

    /**
     * 支付
     */
    public void startPay() {
        PayOrderParams params = new PayOrderParams();
        params.setAppCode(appCode);//填写申请的appcode
        params.setProductName(productName);//设置支付的商品名
        params.setProductType("虚拟");//设置商品类型
        // Wraps the notify URL in a one-key JSON string, inserting the value as-is.
        params.setExtra("{\"notify_url\":\"" + notifyUrl + "\"}");
        params.setOrderNo(orderCode);//设置订单号
        // A null or empty price leaves the price unset; a non-numeric one throws
        // NumberFormatException here.
        if (!TextUtils.isEmpty(orderPrice)) {
            params.setPrice(Double.parseDouble(orderPrice));//设置价格
        }

        CoocaaPayClient.PayCallback payCallback = new CoocaaPayClient.PayCallback() {
            @Override
            public void onPayResult(int result, String orderNo, String extraA, String extraB, double price, String apCode, String message) {
                // Code 0 maps to RESULT_OK; 1 and every other code map to 0. Only the toast text
                // tells a failure from an exception.
                String strType = "";
                //0：成功，1：失败，其他：异常
                if (result == 0) {
                    strType = "成功";
                    resultCode = RESULT_OK;
                    onBackPressed();

                } else if (result == 1) {
                    resultCode = 0;
                    onBackPressed();
                    strType = "失败";
                } else {
                    strType = "异常";
                    resultCode = 0;
                    onBackPressed();
                }
                Toast.makeText(CoocaaPaymentActivity.this, "支付：" + strType, Toast.LENGTH_SHORT).show();
            }
        };

        payClient.pay(params, payCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super; the pay result arrives through the callback instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("back", resultCode);
        intent.putExtras(bundle);
        setResult(RESULT_CODE, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
