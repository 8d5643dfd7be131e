/*
 * Callbacks a decoder uses to report preparation, completion, seeks, info, errors, size changes
 * and buffering. Each passes the decoder itself, so one listener can tell which decoder called.
 */
package com.minetro.player.decoder;

/**
 * 解码器回调；onBufferingUpdate 给的是 0..1 的比例
 */
public interface DecoderListener {

    void onPrepared(MediaDecoder mp);

    void onCompletion(MediaDecoder mp);

    void onSeekComplete(MediaDecoder mp);

    void onInfo(MediaDecoder mp, int what, int extra);

    void onVideoSizeChanged(MediaDecoder mp, int width, int height);

    void onError(MediaDecoder mp, int what, int extra);

    void onBufferingUpdate(MediaDecoder mp, float percent);
}
