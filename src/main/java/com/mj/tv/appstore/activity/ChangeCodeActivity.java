/*
 * Redeems a card for the signed-in user. The button trims both fields, stops if either is empty,
 * and sends the card, password, stored user code, session and apk type from a worker thread. The
 * reply is posted to the handler, which shows its resultMsg in the text view and as a toast.
 */
package com.mj.tv.appstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mj.app.manager.CookieStore;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;

import org.json.JSONObject;

/**
 * 兑换码：redeems a card (number and password) for the user (pref u_code) with the stored session.
 */
public class ChangeCodeActivity extends Activity {

    private TextView tvMsg;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A null reply, non-JSON text or a missing resultMsg all throw here and show the
                // generic failure toast, leaving the message view as it was.
                String resultMsg = new JSONObject((String) msg.obj).getString("resultMsg");
                tvMsg.setText(resultMsg);
                Toast.makeText(ChangeCodeActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(ChangeCodeActivity.this, "兑换失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_code);
        final EditText edtCard = (EditText) findViewById(R.id.edt_card);
        final EditText edtPwd = (EditText) findViewById(R.id.edt_card_pwd);
        tvMsg = (TextView) findViewById(R.id.tv_change_msg);
        findViewById(R.id.btn_redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String card = edtCard.getText().toString().trim();
                final String pwd = edtPwd.getText().toString().trim();
                // Both fields are checked after trimming, so input made only of spaces counts as
                // empty.
                if (TextUtils.isEmpty(card) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(ChangeCodeActivity.this, "请输入卡号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each valid click starts its own request; the user code, session and apk type are
                // read at the moment of the click.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = ApiRequests.editCard(card, pwd,
                                (String) PreferenceStore.get(ChangeCodeActivity.this, "u_code", ""),
                                new CookieStore(ChangeCodeActivity.this).getAuthority(),
                                (String) PreferenceStore.get(ChangeCodeActivity.this, "apk_type", ""));
                        handler.obtainMessage(0, result).sendToTarget();
                    }
                }).start();
            }
        });
    }
}
