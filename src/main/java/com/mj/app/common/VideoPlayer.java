/*
 * Wraps an Android MediaPlayer drawn on a SurfaceView and keeps a SeekBar, two time labels and a
 * loading overlay in step with it. The constructor registers for surface callbacks and starts a
 * one-second timer that posts to progressHandler, which refreshes the labels and bar while
 * playing. setVideoUrl must come before the surface is created, because surfaceCreated attaches
 * the display, loads that URL through playUrl, routes completion to the caller's
 * CompletionCallback and lets bar drags seek. savedPosition carries the resume point between
 * pause, seeks, setSavedPosition and the next prepare. stop releases the player and the timer.
 */
package com.mj.app.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer implements OnBufferingUpdateListener,

        OnCompletionListener, OnPreparedListener, SurfaceHolder.Callback {

    public MediaPlayer mediaPlayer;

    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;

    /**
     * Static, so it is shared by every instance; constructing a second player replaces the bar the
     * first one updates.
     */
    private static SeekBar seekBar;

    /**
     * Buffering percentage, 0 to 100, from onBufferingUpdate.
     */
    private int bufferedProgress;


    public Timer progressTimer;

    /**
     * Incremented from the timer thread on each tick while the bar is not pressed.
     */
    public int tickCount = 0;

    private TextView currentTimeView;

    private TextView durationView;

    /**
     * Position and duration are in milliseconds, as last read by progressHandler.
     */
    private int position;

    private int duration;

    private int playedProgress;

    private long progressValue;

    private int videoHeight;

    private int videoWidth;

    private String videoUrl;

    public boolean isFinished = false;

    private String currentTimeText;

    private String durationText;

    private int savedPosition = 0; // 用户当前退出的进度   
    /**
     * Jump size in milliseconds for fastForward and skipForward.
     */
    private int seekStepMs = 1000;

    private Context context;

    private LinearLayout loadingLayout;

    private ImageView posterView;

    private ProgressDialog loadingDialog;

    private CompletionCallback completionCallback;

    public VideoPlayer(MediaPlayer mediaPlayer, SurfaceView surfaceView, SeekBar seekBar, TextView currentTimeView,
                       TextView durationView, LinearLayout loadingLayout, ImageView posterView, Context context, CompletionCallback completionCallback) {

        this.seekBar = seekBar;
        this.currentTimeView = currentTimeView;
        this.durationView = durationView;
        this.surfaceView = surfaceView;
        this.mediaPlayer = mediaPlayer;
        this.loadingLayout = loadingLayout;
        this.posterView = posterView;
        this.context = context;
        this.completionCallback = completionCallback;
        // Registering here makes surfaceCreated, not the constructor, the point where the video is
        // loaded.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The surface type is a deprecated setting that newer Android versions ignore.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);

        // The timer runs on its own thread and must not touch views, so it only posts message 0 to
        // progressHandler. It fires at once and then every 1000 ms.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Skips updates while the user holds the bar, so the drag position is not
                // overwritten.
                if (!seekBar.isPressed()) {

                    progressHandler.sendEmptyMessage(0);

                    tickCount++;

                }

            }

        }, 0, 1000);

        tickCount = 0;

    }

    /**
     * Later progress updates write to these views instead.
     */
    public void setTimeViews(TextView currentTimeView, TextView durationView){
        this.currentTimeView = currentTimeView;
        this.durationView = durationView;
    }

    /**
     * Seeks to the saved resume point before starting; with savedPosition 0 playback starts from
     * the beginning.
     */
    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(savedPosition);
            mediaPlayer.start();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void playUrl(String videoUrl) {
        loadingLayout.setVisibility(View.VISIBLE);
        try {
            mediaPlayer.reset();
            Uri uri = Uri.parse(videoUrl);
            Map<String, String> headers = new HashMap<>();
            // Every request for the video carries a fixed Referer header.
            headers.put("Referer", "http://www.videosite.example/ott");
            mediaPlayer.setDataSource(context, uri, headers);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    if (savedPosition > 0) {
                        mediaPlayer.seekTo(savedPosition);
                    }
                }
            });

            loadingLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Works as a toggle: if playing, it pauses and records the position; otherwise it resumes from
     * the current position without seeking.
     */
    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                savedPosition = mediaPlayer.getCurrentPosition();
            } else {
                mediaPlayer.start();
            }
        }
    }

    public void stop() {

        try {
            // Releases the player, playing or paused, and cancels the progress timer.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // Nulling the field makes the null checks in the other methods skip, so calling
                // stop a second time does nothing.
                mediaPlayer = null;
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the URL through playUrl, then resets the bar, replaces the prepared listener with one
     * that seeks to 0 and starts, and clears isFinished.
     */
    public void playFromStart(String videoUrl) {
        playUrl(videoUrl);
        loadingLayout.setVisibility(View.GONE);
        seekBar.setProgress(0);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        });
        isFinished = false;
    }

    /**
     * Jumps seekStepMs ahead and keeps the position from before the jump: at 5000 ms it seeks to
     * 6000 and stores 5000.
     */
    public void fastForward() {
        if (mediaPlayer != null) {
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.seekTo(savedPosition + seekStepMs);
        }
    }

    /**
     * Does the same as fastForward.
     */
    public void skipForward() {
        if (mediaPlayer != null) {
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.seekTo(savedPosition + seekStepMs);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
        // The MediaPlayer reports this value as a percentage of the content.
        bufferedProgress = bufferingProgress;
    }

    /**
     * Completion is handled by the listener set in surfaceCreated, not by this method.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * Starts only when the video has nonzero width and height, so a source with no video frames is
     * not started here.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        videoWidth = mp.getVideoWidth();

        videoHeight = mp.getVideoHeight();

        if (videoHeight != 0 && videoWidth != 0) {

            mp.start();

        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            // After stop or an error has released the player, this returns early and the seek-bar
            // listener below is not installed either.
            if (mediaPlayer == null) {
                return;
            }

            // The display is attached before loading so that frames render on this surface.
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Uses the URL from setVideoUrl, which must already be set.
            playUrl(videoUrl);

            mediaPlayer.setOnBufferingUpdateListener(this);

            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    //通过回调通知播放结束
                    completionCallback.onPlayCompleted();
                }
            });

            //捕获到error
            mediaPlayer.setOnErrorListener(new OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // 出现error时释放播放器
                    mediaPlayer.release();
                    // Returning false makes MediaPlayer also call the completion listener, so
                    // completionCallback runs after an error too.
                    mediaPlayer = null;

                    return false;
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The overlay appears only if dragging starts during playback.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                    loadingLayout.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null && fromUser) {

                    if (mediaPlayer.isPlaying()) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                    }

                    // Maps bar position to milliseconds: max 1000, progress 250, duration 600000
                    // gives 150000. The product is computed in long.
                    savedPosition = (int) ((long) progress * mediaPlayer.getDuration()
                            / seekBar.getMax());

                    // Updates the label immediately, because the timer skips its updates while the
                    // bar is pressed.
                    currentTimeView.setText(DateUtils.formatDuration(savedPosition));

                    mediaPlayer.seekTo(savedPosition);

                }
            }
        });

    }

    /**
     * Created on the thread that constructs the player, normally the UI thread, so the view
     * updates in handleMessage are made on that thread.
     */
    public Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    loadingLayout.setVisibility(View.GONE);
                    position = mediaPlayer.getCurrentPosition();
                    duration = mediaPlayer.getDuration();
                    currentTimeText = DateUtils.formatDuration(position);

                    durationText = DateUtils.formatDuration(duration);
                    currentTimeView.setText(currentTimeText);
                    durationView.setText(durationText);

                    // Example: max 1000, position 30000 ms, duration 600000 ms gives bar progress
                    // 50.
                    if (duration > 0) {
                        progressValue = (long) seekBar.getMax() * position
                                / duration;
                        seekBar.setSecondaryProgress(bufferedProgress);
                        seekBar.setProgress((int) progressValue);
                    }
                    // This recomputation has no duration guard; with duration 0 it throws
                    // ArithmeticException, which the empty catch below swallows.
                    playedProgress = (int) ((long) seekBar.getMax()
                            * mediaPlayer.getCurrentPosition()
                            / mediaPlayer.getDuration());

                    // bufferedProgress is a percentage, so this compares values on one scale only
                    // when the bar's max is 100.
                    if (playedProgress <= bufferedProgress) {

                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A paused player is kept for onResume and the next surface; stop at destroy releases it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stop();
        }
    }

    /**
     * Must be called before the surface is created, since surfaceCreated loads this URL.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * In milliseconds; play and the next prepare seek to it.
     */
    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }

    /**
     * Called when playback completes and, because the error listener returns false, after an error
     * as well.
     */
    public interface CompletionCallback {  //定义一个播放结束的回调接口
        void onPlayCompleted();
    }


}
