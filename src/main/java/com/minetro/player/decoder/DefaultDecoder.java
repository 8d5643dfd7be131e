/*
 * Adapts an Android MediaPlayer to MediaDecoder. open() builds a new player, registers this object
 * for every MediaPlayer callback and starts asynchronous preparation. Each callback is forwarded
 * to the DecoderListener with this decoder in place of the MediaPlayer. Control and query calls
 * are ignored or return 0 while no player exists, that is, before a successful open() or after
 * release().
 */
package com.minetro.player.decoder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Map;

/**
 * 系统 MediaPlayer 解码
 */
public class DefaultDecoder extends BaseDecoder implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private MediaPlayer player;
    /**
     * Last percentage from onBufferingUpdate, in the range 0..100; release() resets it to 0.
     */
    private int bufferPercent;

    public DefaultDecoder(DecoderListener listener) {
        super(listener);
    }

    @Override
    public boolean open(Context context, String url, Map<String, String> headers, List<SegmentDecoder.Segment> segments) {
        // Releasing first lets open() be called again on the same decoder without keeping the
        // previous player.
        release();
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnErrorListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setDataSource(context, Uri.parse(url), headers);
            // Returning true only means preparation has begun; the outcome arrives later through
            // onPrepared or onError.
            player.prepareAsync();
            return true;
        } catch (Exception e) {
            // Any exception during setup, such as an IOException from setDataSource, frees the
            // half-built player and reports false.
            release();
            return false;
        }
    }

    @Override
    public void start() {
        if (player != null) player.start();
    }

    @Override
    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public void seekTo(int pos) {
        if (player != null) player.seekTo(pos);
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            // Nulling the field turns later calls into no-ops instead of letting them touch a
            // released MediaPlayer.
            player = null;
        }
        bufferPercent = 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        listener.onPrepared(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onCompletion(this);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        listener.onSeekComplete(this);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        listener.onInfo(this, what, extra);
        // Returning true marks the info event as handled.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        listener.onVideoSizeChanged(this, width, height);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listener.onError(this, what, extra);
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Example: percent 45 is kept as 45 for getBufferPercentage and passed to the listener as
        // 0.45.
        bufferPercent = percent;
        listener.onBufferingUpdate(this, percent / 100f);
    }
}
