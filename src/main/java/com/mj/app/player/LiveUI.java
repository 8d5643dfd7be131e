/*
 * Full-screen player page built on TVVideoView. onCreate wires the view and the seek bar, and
 * starts a once-a-second handler loop that copies position and duration into the seek bar and time
 * labels. Dragging the seek bar maps back to a position. Back opens VideoExitActivity, whose
 * result ends the page, switches to another player with the same URL, or keeps playing. Subclasses
 * change the player number through lineFlag.
 */
package com.mj.app.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minetro.player.PlayerListener;
import com.minetro.player.TVVideoView;
import com.mj.app.common.DateUtils;

/**
 * 播放器三：TVVideoView 全屏播放 "playerURL"。点击画面或确认键暂停/继续，返回键打开退出菜单，播完结果 666
 */
public class LiveUI extends BasePlayerActivity implements PlayerListener, SeekBar.OnSeekBarChangeListener {

    protected TVVideoView videoView;
    protected String videoUrl;
    private SeekBar seekBar;
    private TextView playTimeText;
    private TextView totalTimeText;
    private ImageView pauseIcon;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showProgress();
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_ui);
        videoView = (TVVideoView) findViewById(R.id.live_video_view);
        seekBar = (SeekBar) findViewById(R.id.live_seek_bar);
        playTimeText = (TextView) findViewById(R.id.live_play_time);
        totalTimeText = (TextView) findViewById(R.id.live_total_time);
        pauseIcon = (ImageView) findViewById(R.id.live_pause_icon);
        videoUrl = getIntent().getStringExtra("playerURL");
        videoView.setPlayListener(this);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        seekBar.setOnSeekBarChangeListener(this);
        videoView.setVideoPath(videoUrl);
        handler.sendEmptyMessage(1);
    }

    /** 本播放器的线路，交给退出菜单：0 播放器一，1 播放器二，2 播放器三 */
    protected int lineFlag() {
        return 2;
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.play();
        }
    }

    private void showProgress() {
        int duration = videoView.getDuration();
        // Nothing is updated unless the view is in state 2 with a positive duration, which also
        // keeps the division below from using zero.
        if (videoView.getCurrentState() == 2 && duration > 0) {
            int position = videoView.getCurrentPosition();
            playTimeText.setText(DateUtils.formatDuration(position));
            totalTimeText.setText(DateUtils.formatDuration(duration));
            // The product is taken in long so it cannot overflow int; for example, max 100,
            // position 30000 and duration 120000 give 100*30000/120000 = 25.
            seekBar.setProgress((int) ((long) seekBar.getMax() * position / duration));
        }
    }

    @Override
    public void onStatusChanged(int status) {
        pauseIcon.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        if (status == 5) {
            setResult(666);
            finish();
        }
    }

    @Override
    public void onModeChanged(int mode) {
    }

    @Override
    public void dispatchEvent(int event, Integer... args) {
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags seek, and the reverse mapping turns progress 25 of 100 on a 120000
            // ms video into 25*120000/100 = 30000 ms.
            videoView.seekTo((int) ((long) progress * videoView.getDuration() / bar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            togglePlayback();
            // Returning true consumes the key so the default handling does not also act on it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, VideoExitActivity.class);
        intent.putExtra("flag", lineFlag());
        intent.putExtra("videoUrl", videoUrl);
        // Request code 0 is the only one onActivityResult acts on.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 与 PlayerActivity 相同：0 退出，123/321/789 换到播放器一/二/三，-1 继续观看
        Class<?> next = resultCode == 123 ? IjkPlayerActivity.class : resultCode == 321 ? PlayerActivity.class
                : resultCode == 789 ? LiveUI.class : null;
        if (requestCode != 0) {
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            setResult(10001);
            finish();
        } else if (next != null && next != getClass()) {
            Intent intent = new Intent(this, next);
            intent.putExtra("playerURL", videoUrl);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts only from state 4, the state for which onStatusChanged shows the pause
        // icon.
        if (videoView.getCurrentState() == 4) {
            videoView.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without removing message 1, the loop would keep posting and calling showProgress on a
        // released view.
        handler.removeMessages(1);
        videoView.release();
    }
}
