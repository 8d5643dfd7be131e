/*
 * Runs a prize draw in three network steps, each on its own background thread, whose reply string
 * goes to one main-thread handler under message code 1, 2 or 3. Code 1 loads the activity data,
 * fills the title and prize list, and only then shows the draw button. A click sends code 2, the
 * draw. A won prize starts code 3, a QR-code request whose image URL Glide loads. The later
 * requests reuse actId and activityListId, which step 1 sets.
 */
package com.mj.tv.appstore.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抽奖活动：取活动数据，抽奖，抽中后显示领奖二维码
 */
public class TurnActivity extends BaseActivity {

    private TextView titleText, prizesText, resultText;
    private Button drawButton;
    private ImageView qrImage;
    private String actId;
    private int activityListId;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A null reply is reported before parsing. Every reply must then carry result
                // "0000"; otherwise its resultMsg is shown and that step stops.
                if (msg.obj == null) {
                    resultText.setText(R.string._data_is_null);
                    return;
                }
                JSONObject json = new JSONObject((String) msg.obj);
                if (!"0000".equals(json.optString("result"))) {
                    resultText.setText(json.optString("resultMsg"));
                    return;
                }
                switch (msg.what) {
                    case 1:
                        actId = json.getString("actId");
                        activityListId = json.getInt("activityListId");
                        titleText.setText(json.getString("title"));
                        JSONArray prizes = json.getJSONArray("prizes");
                        StringBuilder names = new StringBuilder();
                        for (int i = 0; i < prizes.length(); i++) {
                            names.append(prizes.getJSONObject(i).getString("name")).append('\n');
                        }
                        // Each prize name is followed by a newline, and trim drops the last one.
                        prizesText.setText(names.toString().trim());
                        drawButton.setVisibility(View.VISIBLE);
                        drawButton.requestFocus();
                        break;
                    case 2:
                        JSONObject prize = json.getJSONObject("prize");
                        resultText.setText(getString(R.string.turn_prize, prize.getString("name")));
                        createQrCode(prize.getString("id"));
                        break;
                    case 3:
                        Glide.with(TurnActivity.this).load(json.getString("qrUrl")).into(qrImage);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn);
        titleText = (TextView) findViewById(R.id.tv_turn_title);
        prizesText = (TextView) findViewById(R.id.tv_turn_prizes);
        resultText = (TextView) findViewById(R.id.tv_turn_result);
        qrImage = (ImageView) findViewById(R.id.iv_turn_qr);
        drawButton = (Button) findViewById(R.id.btn_turn_draw);
        // Hidden until step 1 has set the actId that the draw request sends.
        drawButton.setVisibility(View.INVISIBLE);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The draw sends the stored u_code and the session authority, and its
                        // reply comes back as message 2.
                        handler.obtainMessage(2, ApiRequests.fetchLottery(actId, uCode(), cookieStore.getAuthority()))
                                .sendToTarget();
                    }
                }).start();
            }
        });

        // A stored positive days count sends "1" to initGameData; zero or less sends "0". For
        // example, days 3 gives "1".
        final Integer days = (Integer) PreferenceStore.get(this, "days", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(1, ApiRequests.initGameData(apkType, channelType, days > 0 ? "1" : "0",
                        cookieStore.getAuthority())).sendToTarget();
            }
        }).start();
    }

    /**
     * Reads u_code from the shared preferences file on every call.
     */
    private String uCode() {
        return (String) PreferenceStore.get(this, "u_code", "");
    }

    /**
     * prizeId is the id of the prize just won; the reply, holding qrUrl, returns as message 3.
     */
    private void createQrCode(final String prizeId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(3, ApiRequests.createQrCode(actId, uCode(), prizeId, activityListId,
                        cookieStore.getAuthority())).sendToTarget();
            }
        }).start();
    }
}
