/*
 * Holds music-stream audio focus for the player and turns focus changes into start and pause calls
 * on one listener. Focus is requested as soon as the helper is built, and release gives it up and
 * drops the listener.
 */
package com.mj.app.common;

import android.content.Context;
import android.media.AudioManager;

/**
 * 播放器的音频焦点：别的应用拿走焦点时通知暂停，焦点回来时通知开始
 */
public class PlaybackHelper implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;
    private PlaybackListener listener;

    public PlaybackHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void release() {
        audioManager.abandonAudioFocus(this);
        listener = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes that arrive before setListener or after release are dropped.
        if (listener == null) {
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            listener.onStarted();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            listener.onPaused();
        }
    }

    public interface PlaybackListener {
        void onStarted();

        void onPaused();
    }
}
