/*
 * Plays one video full-screen through a VideoPlayer wrapper around a MediaPlayer and SurfaceView,
 * and limits continuous viewing with a per-second countdown that is persisted between launches.
 * onCreate resolves the URL and start position from the launching Intent, builds the controller
 * and starts the countdown. Back opens VideoExitActivity, whose result code (or the in-player line
 * chooser calling onActivityResult directly) decides between exiting, staying, or handing the URL
 * to another player activity. Exit and completion broadcast a watch-history record before
 * finishing. Each way out leaves a distinct result code for the caller: 10001 exit, 666 completed,
 * 777 time limit.
 */
package com.mj.app.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mj.app.dialog.ChoosePlayerDialog;
import com.mj.app.common.PlaybackHelper;
import com.mj.app.common.VideoPlayer;
import com.mj.app.model.VideoInfo;
import com.mj.payment.channel.DeviceUtil;
import com.mj.payment.channel.JsonParser;
import com.mj.payment.manager.prefs.PrefsStore;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends BasePlayerActivity implements View.OnClickListener, VideoPlayer.CompletionCallback {

    private LinearLayout controllerLayout;
    private VideoPlayer playerController;
    private RelativeLayout playConfigLayout;
    private ImageView startStopButton;

    private ImageView pauseIcon;
    /**
     * Gates the volume keys and the play/pause toggles. It is only assigned in showController,
     * which onCreate calls, so after creation the guards pass.
     */
    private boolean controllerShown;
    private SurfaceView surfaceView;
    private SeekBar seekBar;
    private TextView playTimeText;
    private TextView totalTimeText;
    private LinearLayout loadingLayout;
    private MediaPlayer mediaPlayer;

    /**
     * Screen density in dots per inch, read once in onCreate and used only to scale the time
     * labels' text size.
     */
    private float densityDpi;

    private AudioManager audioManager;


    private VideoInfo videoInfo;
    private Button choosePlayerButton;
    private String courseVideoId;
    private String videoUrl;
    /**
     * 从该位置开始播放
     */
    private int startPosition = 0;

    private ImageView playOrStopButton;
    private String playVideoList;
    private Timer timer;
    /**
     * Remaining watch time in seconds, loaded from the "videoTime" preference, decremented on the
     * Timer thread and written back in onDestroy, so an unfinished budget carries over to the next
     * launch.
     */
    private int remainingSeconds;
    private PlaybackHelper playbackHelper;


    /**
     * Message code 50 shows the controller; code 2 carries a JSON string in obj that is parsed
     * into a VideoInfo to pick a new URL.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 50:
                    showController();
                    break;
                case 2:
                    String result = (String) msg.obj;
                    // An empty result and the literal text "null" both count as a failed lookup
                    // and end in the error dialog.
                    if (TextUtils.isEmpty(result) || TextUtils.equals("null", result)) {
                        Log.e("TAG", "result is null");
                        showPlayError();
                        return;
                    }
                    videoInfo = JsonParser.fromJson(result, VideoInfo.class);
                    // The _05 URL is preferred; _01 is used only when _05 is null. Either way this
                    // same activity class is restarted with that URL and the current one finishes.
                    if (videoInfo != null && videoInfo.getQcloud_video_url_05() != null) {
                        switchActivity(videoInfo.getQcloud_video_url_05(), PlayerActivity.class);
                    } else if (videoInfo != null && videoInfo.getQcloud_video_url_01() != null) {
                        switchActivity(videoInfo.getQcloud_video_url_01(), PlayerActivity.class);
                    } else {
                        Log.e("TAG", "video url is null");
                        showPlayError();
                        return;
                    }
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_activity_android);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        densityDpi = dm.densityDpi;

        controllerLayout = (LinearLayout) findViewById(R.id.ll_play_controller);
        playOrStopButton = (ImageView) findViewById(R.id.iv_play_or_stop);
        startStopButton = (ImageView) findViewById(R.id.iv_play_controller_start_stop);
        playConfigLayout = (RelativeLayout) findViewById(R.id.playcontroller_config_layout);
        surfaceView = (SurfaceView) findViewById(R.id.player_sfv_id);
        playTimeText = (TextView) findViewById(R.id.player_play_time_tv_id);
        seekBar = (SeekBar) findViewById(R.id.player_seekBar_id);
        totalTimeText = (TextView) findViewById(R.id.player_total_time_tv_id);
        pauseIcon = (ImageView) findViewById(R.id.player_pause_id);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_lv_id);
        choosePlayerButton = (Button) findViewById(R.id.btn_choose_player);

        // Converts a pixel dimension into the scaled-pixel unit that setTextSize expects: with a
        // 32 px dimension on a 320 dpi screen, 160 * 32 / 320 = 16, which renders back at about 32
        // px at a font scale of 1.
        playTimeText.setTextSize(DisplayMetrics.DENSITY_DEFAULT * getResources().getDimension(R.dimen.w_16) / densityDpi);
        totalTimeText.setTextSize(DisplayMetrics.DENSITY_DEFAULT * getResources().getDimension(R.dimen.w_16) / densityDpi);

        //设置点击事件
        startStopButton.setOnClickListener(this);
        playOrStopButton.setOnClickListener(this);
        choosePlayerButton.setOnClickListener(this);
        //获取视频播放地址
        videoUrl = getIntent().getStringExtra("playerURL");
        // A non-empty "oppo_video_url" extra overrides "playerURL", so a launch from a history
        // entry plays the recorded URL.
        String oppoVideoUrl = getIntent().getStringExtra("oppo_video_url");
        startPosition = getIntent().getIntExtra("oppo_position", 0);
        if (!TextUtils.isEmpty(oppoVideoUrl)) {
            videoUrl = oppoVideoUrl;
        }
        playVideoList = getIntent().getStringExtra("play_video_list_course");

        //初始化mediaplayer对象
        mediaPlayer = new MediaPlayer();
        playerController = new VideoPlayer(mediaPlayer, surfaceView, seekBar, playTimeText,
                totalTimeText, loadingLayout, pauseIcon, this, this);

        playbackHelper = new PlaybackHelper(this);
        playbackHelper.setListener(new PlaybackHelper.PlaybackListener() {
            @Override
            public void onStarted() {
                onPlayStarted();
            }

            @Override
            public void onPaused() {
                showPauseState();
            }
        });

        //获取系统音频
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        showController();

        // Zero is the default when the extra is absent, so only a real resume position is handed
        // to the controller before the URL is set.
        if (startPosition !=0){
            playerController.setSavedPosition(startPosition);
        }
        playerController.setVideoUrl(videoUrl);

        //根据观看限制播放视频：没存过时是半小时；用完后由 AuthPageActivity 在休息 5 分钟后重新给半小时
        remainingSeconds = (int) PrefsStore.get(this, "videoTime", 1800);
        // With no stored value the budget is 1800 seconds, that is 30 minutes of one-second ticks.
        timer = new Timer();
        startWatchTimer();
    }

    /**
     * Ticks once a second after a one-second delay on the Timer's background thread. Returns
     * without scheduling if the timer has already been cancelled and cleared.
     */
    public void startWatchTimer() {
        if (timer == null) return;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                remainingSeconds--;
                // A stored budget of 0 becomes -1 on the first tick, so playback stops about one
                // second after opening; a budget of 1800 stops after roughly 30 minutes.
                if (remainingSeconds <= 0) {
                    // onDestroy may have cancelled and cleared the timer between ticks, so the
                    // field is checked again before cancelling it.
                    if (timer == null) return;
                    timer.cancel();
                    timer = null;
                    //暂停播放
                    if (playerController != null && playerController.mediaPlayer != null && playerController.mediaPlayer.isPlaying()) {
                        playerController.pause();
                    }
                    // The dialog must be built on the UI thread, while this task runs on the Timer
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(PlayerActivity.this)
                                    .setTitle("提示")
                                    .setMessage("已连续观看半小时了，请休息5分钟后观看")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Result code 777 tells the caller that playback ended
                                            // because the time limit ran out.
                                            setResult(777);
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    private void onPlayStarted() {


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play_controller_start_stop) {
            playerController.play();
            showController();
        } else if (v.getId() == R.id.iv_play_or_stop) {
            // Toggles only when a MediaPlayer exists; pausing shows the play-arrow icon and
            // resuming shows the stop icon, so the icon names the next action.
            if (playerController.mediaPlayer != null && playerController.mediaPlayer.isPlaying() && controllerShown) {
                playerController.pause();
                playOrStopButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            } else if (playerController.mediaPlayer != null && !playerController.mediaPlayer.isPlaying() && controllerShown) {
                playerController.play();
                playOrStopButton.setImageResource(R.drawable.ic_stop_white_24dp);
            }
        } else if (v.getId() == R.id.btn_choose_player) {
            // Same choices as the exit screen: store the line, then switch as its result codes do.
            new ChoosePlayerDialog(this, 1) {
                @Override
                public void onSelectLine1() {
                    PrefsStore.put(PlayerActivity.this, "play_video_line_type", 0);
                    onActivityResult(0, 123, null);
                }

                @Override
                public void onSelectLine2() {
                    PrefsStore.put(PlayerActivity.this, "play_video_line_type", 1);
                }

                @Override
                public void onSelectLine3() {
                    PrefsStore.put(PlayerActivity.this, "play_video_line_type", 2);
                    onActivityResult(0, 789, null);
                }
            }.show();
        }
    }

    /**
     * Broadcasts a history record to a fixed launcher package: the player class to reopen, the
     * original "oppo_" extras in a params Bundle for that class's onCreate, and the playback
     * position and duration in milliseconds.
     */
    private void reportPlayHistory(Context context) {
        Intent intent = new Intent();
        intent.setPackage("com.heytap.tv.launcher");
        intent.setAction("com.heytap.tv.launcher.action.USER_DATA_INTERACTION");
        intent.putExtra("launch_mode", 1);
        String packageNameStr = (String) PrefsStore.get(PlayerActivity.this, "packageName", "");
        intent.putExtra("package_name", packageNameStr);
        intent.putExtra("sub_action", "add_history");
        intent.putExtra("intent_uri", "");
        int playVideoLineType = (int) PrefsStore.get(PlayerActivity.this, "play_video_line_type", 0);

        // Maps the stored line type 0, 1 or 2 to IjkPlayerActivity, this class or LiveUI; any
        // other value leaves the class name empty.
        String classNameStr = "";
        if (playVideoLineType == 0) {
            classNameStr = "com.mj.app.player.IjkPlayerActivity";
        } else if (playVideoLineType == 1) {
            classNameStr = "com.mj.app.player.PlayerActivity";
        } else if (playVideoLineType == 2) {
            classNameStr = "com.mj.app.player.LiveUI";
        }
        intent.putExtra("class_name", classNameStr);

        Bundle bundle = new Bundle();
        bundle.putString("oppo_video_url", videoUrl);
        bundle.putString("oppo_album_id", getIntent().getStringExtra("oppo_album_id"));
        bundle.putString("oppo_album_title", getIntent().getStringExtra("oppo_album_title"));
        bundle.putString("oppo_poster", getIntent().getStringExtra("oppo_poster"));
        bundle.putString("oppo_video_title", getIntent().getStringExtra("oppo_video_title"));
        bundle.putString("oppo_video_id", getIntent().getStringExtra("oppo_video_id"));
        // MediaPlayer position and duration calls can throw in some player states; the failure is
        // swallowed and that extra is simply left out.
        if (mediaPlayer != null) {
            try {
                bundle.putInt("oppo_position", mediaPlayer.getCurrentPosition());
            } catch (Exception e) {
            }
        }
        intent.putExtra("params", bundle);
        // The prefix is chosen by whether the app's name contains a fixed title, and the stored
        // "apk_type" preference (empty by default) is appended to it.
        intent.putExtra("cp", DeviceUtil.getAppName(PlayerActivity.this).contains("课堂全解") ? "acmeedu" + PrefsStore.get(PlayerActivity.this, "apk_type", "") : "yx" + PrefsStore.get(PlayerActivity.this, "apk_type", ""));
        intent.putExtra("video_id", getIntent().getStringExtra("oppo_video_id"));
        intent.putExtra("video_title", getIntent().getStringExtra("oppo_video_title"));
        if (mediaPlayer != null) {
            try {
                intent.putExtra("duration", (long) mediaPlayer.getDuration());
                intent.putExtra("position", (long) mediaPlayer.getCurrentPosition());
            } catch (Exception e) {
            }
        }
        intent.putExtra("album_id", getIntent().getStringExtra("oppo_album_id"));
        intent.putExtra("album_title", getIntent().getStringExtra("oppo_album_title"));
        intent.putExtra("category", "education");
        intent.putExtra("episode", "");
        intent.putExtra("season", "");
        intent.putExtra("poster", getIntent().getStringExtra("oppo_poster"));
        context.sendBroadcast(intent);
    }

    /**
     * 显示
     */
    private void showController() {
        // Showing the controls also hides the loading indicator, even if the video is still
        // buffering.
        controllerLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        controllerShown = true;
        // Focus goes to the seek bar so remote D-pad keys act on the seek position first.
        seekBar.requestFocus();
    }

    /**
     * 用于切换播放器
     *
     * @param playerURL 视频的url
     * @param clazz     需要jump的activity
     */
    private void switchActivity(String playerURL, Class<?> clazz) {
        // The current playback is stopped before the new activity starts, and this one finishes so
        // the two players do not stack. Only the URL, course list and course video id are passed
        // on.
        playerController.stop();
        Intent intent = new Intent(PlayerActivity.this, clazz);
        intent.putExtra("playerURL", playerURL);
        intent.putExtra("play_video_list_course", playVideoList);
        intent.putExtra("course_play_video_id", courseVideoId);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream and show the system volume UI, then still reach the
        // superclass handler below.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && controllerShown) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && controllerShown) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
        }
        // Center and Enter act only on key-down. Pausing also shows the playback config panel, and
        // resuming hides it again.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                || (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (playerController.mediaPlayer != null && playerController.mediaPlayer.isPlaying() && controllerShown) {
                playerController.pause();
                playOrStopButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                playConfigLayout.setVisibility(View.VISIBLE);
            } else if (playerController.mediaPlayer != null && !playerController.mediaPlayer.isPlaying() && controllerShown) {
                playerController.play();
                playOrStopButton.setImageResource(R.drawable.ic_stop_white_24dp);
                playConfigLayout.setVisibility(View.GONE);
            }
        }
        // Every key, handled here or not, is passed on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    public void showPlayError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle(getString(R.string.paly_error))
                .setMessage(getString(R.string.paly_error_msg))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                        // Calls the superclass back handling directly, skipping this class's
                        // override, which would otherwise open the exit screen.
                        PlayerActivity.super.onBackPressed();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerController != null && playerController.mediaPlayer != null && playerController.mediaPlayer.isPlaying()) {
            playerController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground flips the state: a player still running is stopped and a
        // paused one is resumed. The config panel is always hidden again.
        if (playerController != null && playerController.mediaPlayer != null && playerController.mediaPlayer.isPlaying()) {
            playerController.stop();
        } else if (playerController != null && playerController.mediaPlayer != null && !playerController.mediaPlayer.isPlaying()) {
            playerController.play();
        }
        playConfigLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerController != null && playerController.mediaPlayer != null && playerController.mediaPlayer.isPlaying()) {
            playerController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is stopped before the MediaPlayer it wraps is released, and the timer is
        // cancelled so no tick runs after teardown.
        if (playbackHelper != null) {
            playbackHelper.release();
        }
        if (playerController != null) {
            playerController.stop();
            playerController = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Stores the remaining budget so the next launch continues the countdown instead of
        // restarting at 1800.
        PrefsStore.put(PlayerActivity.this, "videoTime", remainingSeconds);
    }

    /**
     * 显示暂停图标
     */
    private void showPauseState() {
        // Called from the PlaybackHelper pause callback: shows the pause icon and pauses the
        // controller if the MediaPlayer is still playing.
        pauseIcon.setVisibility(View.VISIBLE);
        if (playerController.mediaPlayer.isPlaying()) {
            playerController.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit screen with flag 1 and request code 0,
        // and onActivityResult acts on its answer.
        Intent intent = new Intent(this, VideoExitActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("videoUrl", videoUrl);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED means exit, so the exit screen closing without a result is treated the
        // same way. The history report runs before the controller is stopped.
        if (requestCode == 0 && resultCode == RESULT_CANCELED) {
            reportPlayHistory(PlayerActivity.this);
            if (playerController != null) {
                playerController.stop();
                playerController = null;
            }
            // Result code 10001 tells the caller that the user chose to exit.
            setResult(10001);
            finish();
        } else if (requestCode == 0 && resultCode == 123) {
            Intent intent = new Intent(this, IjkPlayerActivity.class);
            intent.putExtra("playerURL", videoUrl);
            startActivity(intent);
            finish();
        } else if (requestCode == 0 && resultCode == 789) {
            Intent intent = new Intent(this, LiveUI.class);
            intent.putExtra("playerURL", videoUrl);
            startActivity(intent);
            finish();
        }
    }


    @Override
    public void onPlayCompleted() {

        // Completion tears down both the controller and the MediaPlayer before reporting history
        // and finishing with result code 666.
        if (playerController != null) {
            playerController.stop();
            playerController = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        reportPlayHistory(PlayerActivity.this);
        setResult(666);
        finish();
    }
}
