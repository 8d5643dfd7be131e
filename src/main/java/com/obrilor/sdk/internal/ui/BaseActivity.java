/*
 * Payment screen built in code. onCreate lays out a 400x400 QR image above a hint, converts the
 * PayOrder extra "data" into an OrderInfo and runs PayOrderTask with the key held by
 * AppContextHolder. On success the QR code of the returned page URL and the order id are shown. On
 * error, the listener in PayState gets onFailed and the activity finishes. Back reports
 * STATUS_NONE, but only if nothing was reported before, so the listener hears at most one outcome
 * from this page.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mj.payment.channel.QrCodeUtil;
import com.obrilor.sdk.internal.PayState;
import com.obrilor.sdk.internal.order.OrderInfo;
import com.obrilor.sdk.internal.response.PayOrderResponse;
import com.obrilor.sdk.internal.task.AppContextHolder;
import com.obrilor.sdk.internal.task.PayOrderTask;
import com.obrilor.sdk.pay.PayCallback;
import com.obrilor.sdk.pay.PayOrder;
import com.obrilor.sdk.pay.callback.PayEventListener;

import java.math.BigDecimal;

/**
 * SDK 的支付页：提交签名订单，显示支付二维码；用户离开时把支付状态（未支付）告诉 PayState 里的监听
 */
public class BaseActivity extends Activity {
    private ImageView qrView;
    private TextView hintView;
    /**
     * Set as soon as an outcome goes to the listener; onBackPressed checks it so it never sends a
     * second status.
     */
    private boolean reported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        qrView = new ImageView(this);
        hintView = new TextView(this);
        hintView.setText("正在生成支付二维码…");
        root.addView(qrView, new LinearLayout.LayoutParams(400, 400));
        root.addView(hintView);
        setContentView(root);

        // The caller must put a PayOrder under "data", because every later step reads from it.
        PayOrder order = (PayOrder) getIntent().getSerializableExtra("data");
        // Copies the PayOrder fields into an OrderInfo in the order its constructor takes, turning
        // payMoney into a BigDecimal.
        OrderInfo info = new OrderInfo(order.getAccountId(), order.getOrderId(), order.getOrderType(),
                new BigDecimal(order.getPayMoney()), order.getProductName(), order.getProductId(),
                order.getProductCount(), order.getProductType(), order.getServerId(), order.getServerName());
        // The callbacks may run off the main thread, so each one posts its work through
        // runOnUiThread before it touches views or finishes.
        new PayOrderTask(this, AppContextHolder.getInstance().key, new PayCallback<PayOrderResponse>() {
            @Override
            public void onSuccess(final PayOrderResponse result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Encodes the payment page URL at 400x400, the same size as the image
                        // view.
                        qrView.setImageBitmap(QrCodeUtil.createQrCode(result.pageInfo.getURL(), 400, 400, null));
                        hintView.setText("请扫码支付，订单号：" + result.pageInfo.getOrderId());
                    }
                });
            }

            @Override
            public void onError(final int errCode, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayEventListener listener = PayState.INSTANCE.listener;
                        // Marked before the listener call, so a back press handled later does not
                        // report again.
                        reported = true;
                        if (listener != null) {
                            listener.onFailed(errCode, errMsg);
                        }
                        // After an error the page closes; onFailed was its only report.
                        finish();
                    }
                });
            }
        }).execute(info);
    }

    @Override
    public void onBackPressed() {
        PayEventListener listener = PayState.INSTANCE.listener;
        // Reports only when nothing was reported yet and a listener is set; STATUS_NONE tells the
        // listener that the user left without paying.
        if (!reported && listener != null) {
            reported = true;
            listener.onStatusChanged(PayEventListener.STATUS_NONE);
        }
        // Finishes even when there is no listener or the outcome was already reported.
        finish();
    }
}
