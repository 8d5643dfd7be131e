/*
 * Control surface that the video view exposes to callers. A source with headers and optional
 * segments is set, then playback is driven and polled through these calls. Listeners receive
 * status and mode changes, and callers can choose the aspect code and the decoder class from
 * outside.
 */
package com.minetro.player;

import android.graphics.Bitmap;

import com.minetro.player.decoder.BaseDecoder;
import com.minetro.player.decoder.SegmentDecoder;

import java.util.List;
import java.util.Map;

/**
 * TVVideoView 对外的播放控制
 */
public interface PlayerControl {

    void setDataSource(String url, Map<String, String> headers, List<SegmentDecoder.Segment> mediaSegments);

    void play();

    void replay();

    void seekTo(int pos);

    void pause();

    void setPlayListener(PlayerListener listener);

    void addPlayListener(PlayerListener listener);

    void removePlayListener(PlayerListener listener);

    void setAspectRatio(int aspectRatio);

    void setDecodeMedia(Class<? extends BaseDecoder> clazz);

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    int getCurrentMode();

    int getCurrentState();

    Bitmap getCurrentFrame();

    void release();

    int getVideoWidth();

    int getVideoHeight();
}
