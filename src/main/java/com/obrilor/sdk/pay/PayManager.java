/*
 * Entry point of the SDK, with one shared instance, and init must come first. init keeps the
 * context for later intents, broadcasts and stats, publishes it in AppContextHolder, and starts
 * FetchKeyTask, whose success stores the key in AppContextHolder before notifying the listener.
 * pay opens BaseActivity with the order and records the order and listener in PayState.
 * reportPaymentSetting sends a completion broadcast and a stats record.
 */
package com.obrilor.sdk.pay;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obrilor.sdk.internal.PayState;
import com.obrilor.sdk.internal.response.KeyResponse;
import com.obrilor.sdk.internal.task.AppContextHolder;
import com.obrilor.sdk.internal.task.FetchKeyTask;
import com.obrilor.sdk.internal.ui.BaseActivity;
import com.obrilor.sdk.internal.util.DeviceUtils;
import com.obrilor.sdk.internal.util.StatReporter;
import com.obrilor.sdk.pay.callback.PayEventListener;
import com.obrilor.sdk.pay.callback.PayResultListener;

public class PayManager {
    private static PayManager instance;
    /**
     * An empty array serves only as the monitor for getInstance.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Only set and logged in the code here.
     */
    private boolean debug = false;
    private Context mAppContext;

    private PayManager() {

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity.
     * PayOrder travels as a Serializable extra, so it must stay serializable.
     */
    private void startPayActivity(PayOrder order, boolean isAccountPay) {
        Intent intent = new Intent(mAppContext, BaseActivity.class);
        intent.putExtra("isAccountPay", isAccountPay);
        intent.putExtra("data", order);
        intent.putExtra("op", "pay");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAppContext.startActivity(intent);
    }

    public static PayManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PayManager();
            }
        }
        return instance;
    }

    private void sendPayCompletedBroadcast(boolean result) {
        Intent intent = new Intent("com.obrilor.sdk.ACTION_PAY_COMPLETED");
        intent.putExtra("result", result);
        mAppContext.sendBroadcast(intent);
    }

    /**
     * Until this runs mAppContext is null, so pay with an order and reportPaymentSetting would
     * throw NullPointerException. The listener is called on the task's worker thread.
     */
    public void init(final Context context, final PayResultListener listener) {
        mAppContext = context;

        AppContextHolder.getInstance().context = context;
        DeviceUtils.init(mAppContext);
        FetchKeyTask task = new FetchKeyTask(AppContextHolder.getInstance().context, new PayCallback<KeyResponse>() {
            @Override
            public void onSuccess(KeyResponse result) {
                AppContextHolder.getInstance().key = result.key;
                if (listener != null) {
                    // Success carries null; the key itself stays in AppContextHolder.
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onError(errCode, errMsg);
                }
            }
        });

        // Runs with no arguments, so the task's param stays null, which FetchKeyTask accepts.
        task.execute();
    }

    public void pay(PayOrder order, PayEventListener listener) {
        // A null order is reported to the listener and nothing else happens; PayState keeps any
        // earlier order.
        if (order == null) {
            if (listener != null) {
                listener.onFailed(PayErrorCode.ERROR_PARAM_INVALID, null);
            }
            return;
        }

        // startActivity only schedules the launch, so when pay is called on the main thread the
        // state assigned below is in place before the activity starts.
        startPayActivity(order, true);

        PayState state = PayState.INSTANCE;
        // Each call overwrites the previous order and listener, so PayState holds one pending
        // payment at a time.
        state.order = order;
        state.listener = listener;
    }

    /**
     * 设置是否开启调试模式
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        Log.i("FunSdkHelper", "testDebug, mDebug = " + this.debug);
    }


    /**
     * 发送支付完成广播，并上报支付设置统计
     *
     * @param result 为 true 时上报 status 为 1，否则为 2
     */
    public void reportPaymentSetting(boolean result) {
        sendPayCompletedBroadcast(result);

        // The stats record uses fixed click and operation types and an empty user id; only status
        // depends on result.
        ContentValues values = new ContentValues();
        values.put("click_type", 3);
        values.put("opera_type", 10);
        values.put("user_id", "");
        if (result) {
            values.put("status", 1);
        } else {
            values.put("status", 2);
        }
        StatReporter.report(mAppContext, "setting_payment", values);
    }
}
