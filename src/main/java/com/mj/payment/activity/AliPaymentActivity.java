/*
 * Creates an order through AppPaySDK from the product and price details in the launching intent,
 * then reacts to the pay status the SDK reports for it. A PAID status starts a server query on a
 * worker thread, and its reply reaches the main thread through handler and decides the outcome.
 * finishWithResult returns the outcome as result code RESULT_CODE with an int "back" extra:
 * RESULT_OK on success, 0 on failure and RESULT_CODE when the outcome is unknown.
 */
package com.mj.payment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mj.sdk.api.ApiRequests;
import com.yunos.tv.apppaysdk.business.AppPaySDK;
import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class AliPaymentActivity extends BaseActivity {
    /**
     * These fields are read once from the launching intent in onCreate; an absent extra leaves the
     * field null.
     */
    private String apkType;
    private String productName;
    private String orderPrice;
    private String orderId;
    private String productId;
    private String orderCode;
    private String notifyUrl;
    /**
     * Outcome sent in the "back" extra. It starts as RESULT_CODE until a callback or the server
     * reply sets RESULT_OK or 0.
     */
    private Integer resultCode=RESULT_CODE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkType = getIntent().getStringExtra("apkType");
        productName = getIntent().getStringExtra("productName");
        orderId = getIntent().getStringExtra("orderId");
        orderPrice = getIntent().getStringExtra("orderPrice");
        orderCode=getIntent().getStringExtra("orderCode");
        productId = getIntent().getStringExtra("productId");
        notifyUrl=getIntent().getStringExtra("ali_tv_notify_url");

        // The order is created as soon as the extras are read. orderPrice must be a parseable
        // decimal string, or createOrder throws.
        createOrder();
    }


    /**
     * Created during construction on the main thread, so it is bound to the main looper.
     * handleQueryResult therefore runs there even though the reply comes from a worker thread.
     * Only what == 1 is handled.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                String resultStr = (String) msg.obj;
                handleQueryResult(resultStr);
            }

        }
    };


    /**
     * 创建订单
     *
     */
    public void createOrder() {
        // Scales the price by 100 and formats it with no grouping and no trailing zeros, keeping
        // up to eleven fraction digits. For example, "12.5" gives 1250.0 and is sent as "1250".
        DecimalFormat df=new DecimalFormat("###################.###########");
        String totalPrice=df.format(Double.parseDouble(orderPrice)*100);
        final CreateOrderParams params = new CreateOrderParams();
        params.setBuyer("").setOrderNo(orderCode).
                setPrice(totalPrice).setProductId(productId)
                .setProductName(productName)
                .setCallbackUrl(notifyUrl);
        // 创建订单
        AppPaySDK.getInstance().createOrder(params, new CreateOrderCallBack(){

            @Override
            public void requestFailure(String errorMsg, Exception exception) {
                Log.d("TAG", "request failure! errorMsg:" + errorMsg);
                resultCode=0;
                finishWithResult();
            }

            @Override
            public void createOrderSuccess(String orderNo) {
                Log.d("TAG", "create order success! orderNo:" + orderNo);
            }

            @Override
            public void createOrderFailed(BusinessError error){
                Log.d("TAG", "create order failed! errorCode:" + error.errorCode + "errorMessage:" + error.errorMsg);
                // Only error code 1004 ends the activity with outcome 0; any other code is just
                // logged and the activity stays open.
                if(1004 == error.errorCode){
                    resultCode=0;
                    finishWithResult();
                }
            }

            @Override
            public void orderPayStatus(OrderPayStatus orderPayStatus) {
                Log.d("TAG", "current order pay status:" + orderPayStatus.orderStatus);
                // PAID is confirmed with the server before success is reported. PAY_CANCEL
                // finishes without setResult, so the caller gets RESULT_CANCELED with no data. Any
                // other status is only logged.
                if ("PAID".equals(orderPayStatus.orderStatus)){
                    queryPayStatus();
                }else if ("PAY_CANCEL".equals(orderPayStatus.orderStatus)){
                    // 用户放弃支付
                    finish();
                }

            }


        });
    }

    /**
     * 用户已支付,查询服务端支付结果
     */
    public void queryPayStatus(){
        // Runs the query on a new thread and posts its reply, which may be null or empty, to
        // handler as message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultStr= ApiRequests.queryTvOrder(orderCode,apkType);
                handler.sendMessage(handler.obtainMessage(1, resultStr));
            }
        }).start();

    }


    /**
     * 处理支付结果查询
     */
    public void handleQueryResult(String result){
        // An empty reply, a reply with no "result" key or malformed JSON ends the activity with
        // resultCode as it stands (RESULT_CODE: the outcome is not known).
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject object=new JSONObject(result);
                if(object.has("result")){
                    if("success".equals(object.getString("result"))){
                        Log.i("TAG","支付成功");
                        resultCode=RESULT_OK;
                        finishWithResult();
                    }else{
                        resultCode=0;
                        finishWithResult();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The success and failure branches have already called finish, so isFinishing is true
        // there; finishWithResult runs here only for the cases described at the top of this
        // method.
        if (!isFinishing()) {
            finishWithResult();
        }
    }

    /**
     * The result code is always RESULT_CODE; callers read the outcome from the "back" int extra.
     */
    public void finishWithResult(){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putInt("back",resultCode);
        intent.putExtras(bundle);
        this.setResult(RESULT_CODE,intent);
        finish();

    }

    @Override
    public void onBackPressed(){
        // Back finishes without setResult, so the caller gets RESULT_CANCELED and no "back" extra.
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
