/*
 * Launches DangBeiPayActivity for a result with the order details from the launching intent, then
 * maps what it returns into this activity's own result. onBackPressed sends result code
 * RESULT_CODE with the outcome in the "back" extra. The outcome is RESULT_OK when the pay screen
 * reports back == 1, 0 for any other value, and RESULT_CODE when back is pressed here first.
 */
package com.mj.payment.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.mj.payment.channel.ChannelMapper;
import com.mj.sdk.api.ApiRequests;

public class DangBeiPaymentActivity  extends BaseActivity {
    private String apkType;
    private String productName;
    private String orderPrice;
    private String orderId;
    private String orderCode;
    private String sessionId;
    private String privilege;
    private String card;
    private Integer resultCode=RESULT_CODE;
    /**
     * The "0" default does not survive onCreate. getStringExtra returns null when the extra is
     * absent, and that null is what goes out as isContract.
     */
    private String autoPay = "0";
    private String productId;
    private String channelType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apkType = getIntent().getStringExtra("apkType");
        channelType = getIntent().getStringExtra("channelType");
        productName = getIntent().getStringExtra("productName");
        orderId = getIntent().getStringExtra("orderId");
        orderPrice = getIntent().getStringExtra("orderPrice");
        orderCode=getIntent().getStringExtra("orderCode");
        autoPay = getIntent().getStringExtra("autoPay");
        privilege = getIntent().getStringExtra("privilege");
        card = getIntent().getStringExtra("card");
        sessionId = getIntent().getStringExtra("JSESSIONID");
        productId = getIntent().getStringExtra("productId");

        this.startPayActivity();
    }


    /**
     * 向服务端发送充值码与sessionId
     */
    public void sendCardInfo(){
        // Sends the card and session id on a new thread; the reply is ignored and nothing in the
        // result depends on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiRequests.updatePointCard(card,null,sessionId);
            }
        }).start();
    }


    /**
     * 调起当贝支付界面
     */
    public void startPayActivity(){
        // Builds an explicit intent to the SDK's pay screen. Pdesc reuses the product name and
        // extra carries apkType. REQUEST_CODE_PAY is the request code that onActivityResult
        // matches.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(getApplication(), DangBeiPayActivity.class);
                intent.putExtra("PID",productId);
                intent.putExtra("Pname",productName);
                intent.putExtra("Pprice",orderPrice);
                intent.putExtra("Pdesc",productName);
                intent.putExtra("Pchannel", ChannelMapper.toChannelCode(channelType));
                intent.putExtra("order",orderCode);
                intent.putExtra("extra",apkType);
                intent.putExtra("isContract", autoPay);
                DangBeiPaymentActivity.this.startActivityForResult(intent, REQUEST_CODE_PAY);

            }
        }).start();


    }


    @Override
    public void onBackPressed(){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putInt("back",resultCode);
        intent.putExtras(bundle);
        this.setResult(RESULT_CODE,intent);
        // super.onBackPressed finishes the activity after the result has been set.
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode parameter hides the field, which is why the field is written as
        // this.resultCode. Any return other than REQUEST_CODE_PAY with RESULT_OK changes nothing,
        // so the activity stays open until back is pressed.
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_PAY == requestCode) { // 判断此次返回是否来自支付界面
            if (RESULT_OK == resultCode) { // 支付界面正常返回，back为1表示支付成功
                Bundle data5 = data.getExtras();
                int finish = data5.getInt("back");
                if (finish == 1) {
                    this.resultCode=RESULT_OK;
                    onBackPressed();
                } else {
                    this.resultCode=0;
                    onBackPressed();
                }
            }
        }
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
