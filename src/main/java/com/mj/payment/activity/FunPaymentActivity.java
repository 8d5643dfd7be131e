/*
 * Initialises PayManager, starts payment once init succeeds, and after the SDK reports completion
 * polls the server until the order's state settles. SDK callbacks move to the main thread with
 * runOnUiThread, and poll replies come back through handler. Because of this, timer, polling and
 * resultCode are only changed on the main thread. Every exit goes through onBackPressed, which
 * cancels the timer and returns RESULT_CODE with the outcome in the "back" extra.
 */
package com.mj.payment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obrilor.sdk.pay.PayManager;
import com.obrilor.sdk.pay.PayOrder;
import com.obrilor.sdk.pay.callback.PayEventListener;
import com.obrilor.sdk.pay.callback.PayResultListener;
import com.mj.sdk.api.ApiRequests;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Initialises the Obrilor SDK and starts payment. When the SDK reports completion, it polls the
 * server every 2 seconds for the result.
 */
public class FunPaymentActivity extends BaseActivity {
    private static final String TAG = "FunPaymentActivity";
    public PayManager payManager;
    /**
     * Set from SDK init callbacks. It is still false when onCreate runs, so init starts on every
     * creation of the activity.
     */
    public boolean sdkReady = false;
    private boolean debugMode = false;
    private String productName;
    private String orderPrice;
    private String productId;
    private String orderCode;
    private String apkType;
    private String packageName;
    private String userId = "";
    private String sessionId;
    private Integer resultCode = RESULT_CODE;
    /**
     * Non-null only while a poll task is scheduled. Every place that stops polling cancels it and
     * sets it back to null, which is what lets startPolling create a new one.
     */
    private Timer timer;
    /** Set once the SDK reports completion: polling then runs while the activity is in the foreground. */
    private boolean polling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkType = getIntent().getStringExtra("apkType");
        productName = getIntent().getStringExtra("productName");
        orderPrice = getIntent().getStringExtra("orderPrice");
        orderCode = getIntent().getStringExtra("orderCode");
        productId = getIntent().getStringExtra("productId");
        packageName = getIntent().getStringExtra("packageName");
        sessionId = getIntent().getStringExtra("JSESSIONID");
        userId = getIntent().getStringExtra("userId");
        if (!sdkReady) {
            initSdk();
        }
    }

    /**
     * 初始化风行sdk，失败时重新初始化
     */
    public void initSdk() {
        payManager = PayManager.getInstance();
        payManager.setDebug(debugMode);
        // After every error, init is retried on the main thread at once, with no delay and no
        // limit on attempts.
        payManager.init(getApplicationContext(), new PayResultListener() {
            @Override
            public void onSuccess(String successStatus) {
                sdkReady = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // sdkReady is read again on the main thread, where it may have changed
                        // since onSuccess set it.
                        if (sdkReady) {
                            startPay();
                        } else {
                            initSdk();
                        }
                    }
                });

            }

            @Override
            public void onError(int code, String message) {
                sdkReady = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initSdk();
                    }
                });

            }
        });
    }

    /**
     * 初始化成功后调起支付
     */
    private void startPay() {
        PayOrder order = new PayOrder(userId, orderCode, 1, orderPrice, productName,
                productId, 1, 0, "", "");

        PayEventListener listener = new PayEventListener() {
            @Override
            public void onCompleted(String orderId) {
                FunPaymentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FunPaymentActivity.this.startPolling();

                    }
                });


            }

            // Any status change, like a failure, ends the activity with resultCode as it stands.
            // That is RESULT_CODE unless a poll reply has already set it.
            @Override
            public void onStatusChanged(int status) {
                FunPaymentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FunPaymentActivity.this.onBackPressed();
                    }
                });
            }

            @Override
            public void onFailed(int errCode, String message) {
                FunPaymentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FunPaymentActivity.this.onBackPressed();
                    }
                });

            }
        };

        payManager.pay(order, listener);
    }

    @Override
    public void onBackPressed() {
        // The timer is cancelled first so that no further poll runs once the activity is
        // finishing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("back", resultCode);
        intent.putExtras(bundle);
        this.setResult(RESULT_CODE, intent);
        this.finish();

    }

    /**
     * 轮询服务端支付结果
     */
    public void startPolling() {
        polling = true;
        // A timer that is already polling keeps its one task, so a "not yet paid" reply adds none.
        if (timer != null) {
            return;
        }
        timer = new Timer();
        // Fixed-delay schedule on the timer's own thread: the first query runs at once, and each
        // following one 2000 ms after the previous run began, so a slow query pushes later ones
        // back. Each reply goes to the main thread as message 1.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String resultStr = ApiRequests.queryPayOrderDetail(packageName, orderCode);
                handler.sendMessage(handler.obtainMessage(1, resultStr));
            }
        }, 0, 2000);

    }


    /**
     * Bound to the main looper because it is created during construction on the main thread; only
     * what == 1 is handled.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String resultStr = (String) msg.obj;
                handleQueryResult(resultStr);

            }
        }
    };

    /**
     * 处理支付结果查询
     */
    public void handleQueryResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                // Code 0000 reports success to the SDK and returns RESULT_OK, and 10001 means not
                // yet paid and leaves the running timer in place. Code 10002 reports failure and
                // returns 0. Any other code, a missing key, an empty reply or malformed JSON
                // changes nothing, and polling goes on.
                if (object.has("result")) {
                    String code = object.getString("result");
                    if ("0000".equals(code)) {
                        Log.i("TAG", "支付成功");
                        payManager.reportPaymentSetting(true);
                        resultCode = RESULT_OK;
                        onBackPressed();
                    } else if ("10001".equals(code)) {
                        Log.i("TAG", "未支付（待支付，支付中）");
                        startPolling();
                    } else if ("10002".equals(code)) {
                        payManager.reportPaymentSetting(false);
                        resultCode = 0;
                        onBackPressed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops when the activity leaves the foreground, and onResume starts it again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling resumes only if the SDK has already reported completion; before that, nothing is
        // scheduled.
        if (polling) {
            startPolling();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
