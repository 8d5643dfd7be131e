/*
 * Starts a payment for one product and hands the result back when the user presses Back. The
 * static lastPayResult is reset to 0 in each onCreate and updated by setPayResult or by a channel
 * page's reply. Its value is returned under back when the user leaves.
 */
package com.mj.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.mj.payment.channel.PaymentFlow;

/**
 * PaymentFlow 的宿主页：一个产品（extras productId、apkType、channelType、packageName、JSESSIONID、payType），
 * 一个二维码视图；下单、显示一码付二维码或转到渠道支付页都由 PaymentFlow 完成。返回时 back 为支付结果（-1 已支付）。
 */
public class PaymentPageActivity extends BaseActivity {
    /**
     * Because it is static, every instance shares it, and other code can set it through
     * setPayResult before this page is left.
     */
    private static Integer lastPayResult = 0;
    public PaymentFlow paymentFlow;

    public static void setPayResult(int result) {
        lastPayResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastPayResult = 0;
        ImageView qrCodeView = new ImageView(this);
        setContentView(qrCodeView);
        Intent intent = getIntent();
        paymentFlow = new PaymentFlow(this, null, qrCodeView, intent.getStringExtra("productId"),
                intent.getStringExtra("apkType"), intent.getStringExtra("channelType"),
                intent.getStringExtra("packageName"), intent.getStringExtra("JSESSIONID"));
        // Without this extra, PaymentFlow keeps its own payType.
        if (intent.hasExtra("payType")) {
            paymentFlow.payType = intent.getStringExtra("payType");
        }
        paymentFlow.insertOrder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to PaymentFlow's request code that carries RESULT_CODE and data counts;
        // anything else keeps the last value.
        if (requestCode == PaymentFlow.PAY_REQUEST_CODE && resultCode == RESULT_CODE && data != null) {
            setPayResult(data.getIntExtra("back", 0));
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CODE, new Intent().putExtra("back", lastPayResult));
        finish();
    }
}
