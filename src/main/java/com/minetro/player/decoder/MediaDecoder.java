/*
 * Common decoder contract: open a url with headers and optional segments, drive and query
 * playback, and attach output through either a SurfaceHolder or a Surface. Events are reported
 * separately through DecoderListener.
 */
package com.minetro.player.decoder;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Map;

/**
 * 解码器；release 之后可以再 open
 */
public interface MediaDecoder {

    /** 开始异步准备，准备好后回调 onPrepared；打不开时 false */
    boolean open(Context context, String url, Map<String, String> headers, List<SegmentDecoder.Segment> segments);

    void start();

    void pause();

    void seekTo(int pos);

    void release();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);
}
