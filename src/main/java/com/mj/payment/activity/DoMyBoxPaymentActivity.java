/*
 * Asks the server for a pay token for the order, then starts an external cash-pay screen with the
 * token's fields and reads its reply. The server call runs on a worker thread and hands its reply
 * to the main thread through handler as message 3. The outcome goes back to the caller through
 * onBackPressed as the "back" extra, with result code RESULT_CODE.
 */
package com.mj.payment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mj.payment.channel.JsonParser;
import com.mj.payment.pojo.DoMyTokenVo;
import com.mj.sdk.api.ApiRequests;

import org.json.JSONObject;

public class DoMyBoxPaymentActivity extends BaseActivity{
    private String apkType;
    private String orderId;
    private String packageName;
    private Integer resultCode=RESULT_CODE;
    /**
     * Null until a non-empty server reply is parsed; while it is null, launchCashPay does nothing.
     */
    private DoMyTokenVo tokenVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkType = getIntent().getStringExtra("apkType");
        orderId = getIntent().getStringExtra("orderId");
        packageName = getIntent().getStringExtra("packageName");
        this.queryToken();

    }



    /**
     * Bound to the main looper because it is created during construction on the main thread; only
     * what == 3 is handled.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                String resultStr = (String) msg.obj;
                handleTokenResult(resultStr);
            }
        }
    };




    public void queryToken(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultStr= ApiRequests.createDirectOrder(orderId,apkType,packageName);
                handler.sendMessage(handler.obtainMessage(3, resultStr));
            }
        }).start();

    }

    public void handleTokenResult(String resultStr){
        if(!TextUtils.isEmpty(resultStr)){
            // An empty reply leaves tokenVo null, so no pay screen opens. The activity then stays
            // until back is pressed and returns RESULT_CODE.
            tokenVo = JsonParser.parse(resultStr,DoMyTokenVo.class);
        }
        launchCashPay();

    }

    public void launchCashPay() {
        if(!(tokenVo == null)){
            Intent intent = new Intent();
            // An implicit intent matched by action and default category. Every token field plus
            // the package name goes across as an extra.
            intent.setAction("com.hiveview.pay.cashpay");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("cashAmt", tokenVo.getCashAmt());
            intent.putExtra("productName", tokenVo.getProductName());
            intent.putExtra("chargingName", tokenVo.getChargingName());
            intent.putExtra("chargingDuration", tokenVo.getChargingDuration());
            intent.putExtra("partnerId", tokenVo.getPartnerId());
            intent.putExtra("token", tokenVo.getToken());
            intent.putExtra("packageName", packageName);
            intent.putExtra("appendAttr", tokenVo.getAppendAttr());
            this.startActivityForResult(intent, REQUEST_CODE_PAY);

        }

    }




    @Override
    public void onBackPressed(){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putInt("back",resultCode);
        intent.putExtras(bundle);
        this.setResult(RESULT_CODE,intent);
        super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付界面被直接关闭时可能不返回数据
        String str = data != null ? data.getStringExtra("payCashResult") : null;
        // requestCode and resultCode are not checked; only the JSON in payCashResult decides. Code
        // N000000 gives RESULT_OK, and any other code or a missing code gives 0. An empty extra or
        // malformed JSON leaves the activity open with the outcome unchanged.
        if(!TextUtils.isEmpty(str)){
            try {
                JSONObject object=new JSONObject(str);
                if(object.has("code")){
                    if("N000000".equals(object.getString("code"))){

                        this.resultCode=RESULT_OK;
                        onBackPressed();

                    }else{
                        this.resultCode=0;
                        onBackPressed();
                    }
                }else{
                    this.resultCode=0;
                    onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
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
