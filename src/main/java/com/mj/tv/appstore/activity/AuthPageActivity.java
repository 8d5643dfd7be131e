/*
 * Decides whether a video may play and then plays it. onCreate either fetches the video at once
 * for a free one, or asks the server for the user's right on a worker thread. Both threads post
 * back to the handler. With a right it fetches the video; without one it opens the payment page,
 * but only once. With the video JSON it picks a URL and starts the chosen player. Results return
 * through onActivityResult: after payment the right is checked again, and after the player the
 * page closes, noting the start of a rest when the watch time has run out.
 */
package com.mj.tv.appstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mj.app.model.VideoInfo;
import com.mj.app.player.IjkPlayerActivity;
import com.mj.app.player.LiveUI;
import com.mj.app.player.PlayerActivity;
import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;

import org.json.JSONObject;

/**
 * 播放前的鉴权页。免费视频，或服务器说用户有权观看（power 为 1）的视频，取到播放地址后在设置的播放器
 * （play_video_line_type 0/1/2）里播放；其它的去购买页。播放器结束后本页也关闭。
 */
public class AuthPageActivity extends BaseActivity {

    /**
     * Handler codes: MSG_POWER carries the right as a Boolean, MSG_VIDEO carries the video JSON
     * string or null.
     */
    private static final int MSG_POWER = 1;
    private static final int MSG_VIDEO = 2;
    /** 一次连续观看的秒数（半小时），用完后休息 5 分钟才重新计 */
    private static final int WATCH_SECONDS = 1800;
    private static final long REST_MILLIS = 5 * 60 * 1000;

    private String videoId;
    private boolean isFree;
    /** 从购买页回来后再查一次；仍无权限就关闭，不再进购买页 */
    private boolean paymentShown;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POWER) {
                if ((Boolean) msg.obj) {
                    fetchVideo();
                } else if (paymentShown) {
                    finish();
                } else {
                    startPayment();
                }
            } else if (msg.what == MSG_VIDEO) {
                VideoInfo info = msg.obj == null ? null : (VideoInfo) JsonParser.fromJson((String) msg.obj, VideoInfo.class);
                // The _05 URL wins whenever it is non-null; only a null _05 falls back to _01. An
                // empty _05 string is still taken, and the page then shows the error and closes
                // even if _01 is set.
                String url = info == null ? null
                        : info.getQcloud_video_url_05() != null ? info.getQcloud_video_url_05() : info.getQcloud_video_url_01();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(AuthPageActivity.this, R.string.paly_error_msg, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    startPlayer(url);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_page);
        videoId = getIntent().getStringExtra("videoid");
        isFree = getIntent().getBooleanExtra("IS_FREE", false);
        if (isFree) {
            fetchVideo();
        } else {
            checkPower();
        }
    }

    private void checkPower() {
        final String cookie = cookieStore.getAuthority();
        final String ztid = getIntent().getStringExtra("ztid");
        final String stage = getIntent().getStringExtra("stageCode");
        final String grade = getIntent().getStringExtra("gradeCode");
        new Thread() {
            @Override
            public void run() {
                boolean power = false;
                try {
                    String json = ApiRequests.fetchPowerInfoV2(apkType, cookie, ztid, videoId, stage, grade, "");
                    // A null reply, bad JSON or a network exception all leave power false, so the
                    // user is treated as having no right.
                    power = json != null && new JSONObject(json).optInt("power") == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_POWER, power).sendToTarget();
            }
        }.start();
    }

    private void fetchVideo() {
        new Thread() {
            @Override
            public void run() {
                // The reply may be null; the handler then treats the video as unplayable.
                handler.obtainMessage(MSG_VIDEO, ApiRequests.fetchDataById(videoId)).sendToTarget();
            }
        }.start();
    }

    private void startPayment() {
        // Set before leaving, so the check that follows the return knows payment was already
        // offered.
        paymentShown = true;
        Intent intent = new Intent();
        intent.setClassName(this, "com.mj.payment.activity.Payment_V2_Activity");
        intent.putExtra("apkType", apkType);
        intent.putExtra("channelType", channelType);
        intent.putExtra("JSESSIONID", cookieStore.getAuthority());
        String packageName = getIntent().getStringExtra("packageName");
        intent.putExtra("packageName", TextUtils.isEmpty(packageName) ? appPackageName : packageName);
        intent.putExtra("isOpenPayment", true);
        intent.putExtra("orderFrom", getIntent().getStringExtra("orderFrom"));
        intent.putExtra("entityId", videoId);
        intent.putExtra("power_stage", getIntent().getStringExtra("stageCode"));
        intent.putExtra("power_grade", getIntent().getStringExtra("gradeCode"));
        intent.putExtra("power_subject", "");
        // Request code 2 marks the payment return in onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void startPlayer(String url) {
        // 观看时长：用完且已休息 5 分钟（或从未设过）时重新给半小时；PlayerActivity 每秒扣减并在退出时存回余下的秒数
        int left = (Integer) PreferenceStore.get(this, "videoTime", 0);
        long restStart = (Long) PreferenceStore.get(this, "videoRestTime", 0L);
        // Example: 0 seconds left and rest begun 6 minutes ago gives a new 1800; 0 left and rest
        // begun 3 minutes ago stays 0. A restStart of 0, never set, always passes the time test.
        if (left <= 0 && System.currentTimeMillis() - restStart >= REST_MILLIS) {
            PreferenceStore.put(this, "videoTime", WATCH_SECONDS);
        }
        int lineType = (Integer) PreferenceStore.get(this, "play_video_line_type", 0);
        // 0 picks IjkPlayerActivity, 2 picks LiveUI, and 1 or any other value picks
        // PlayerActivity.
        Class<?> player = lineType == 0 ? IjkPlayerActivity.class : lineType == 2 ? LiveUI.class : PlayerActivity.class;
        Intent intent = new Intent(this, player);
        intent.putExtra("playerURL", url);
        intent.putExtra("gradeid", getIntent().getStringExtra("gradeid"));
        for (String key : new String[]{"oppo_album_id", "oppo_album_title", "oppo_poster", "oppo_video_title", "oppo_video_id"}) {
            intent.putExtra(key, getIntent().getStringExtra(key));
        }
        // Request code 1; any result whose request code is not 2 closes this page.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // The right is read again from the server rather than taken from the payment result;
            // paymentShown is now true, so a still-missing right closes the page.
            checkPower();
            return;
        }
        // 777：观看时长用完，从此刻起休息
        if (resultCode == 777) {
            // The stored time starts the 5-minute rest that startPlayer waits for before granting
            // a new half hour.
            PreferenceStore.put(this, "videoRestTime", System.currentTimeMillis());
        }
        // The player's return, for any result code, ends the auth page as well.
        finish();
    }
}
