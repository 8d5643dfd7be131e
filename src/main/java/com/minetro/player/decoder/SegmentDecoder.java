/*
 * Decoder for segmented video that inherits all its behaviour from DefaultDecoder; Segment is a
 * type with no members.
 */
package com.minetro.player.decoder;

/**
 * 分段视频的解码器；没有分段时与 DefaultDecoder 一样播放整个地址
 */
public class SegmentDecoder extends DefaultDecoder {

    /** 分段视频的一段 */
    public static class Segment {
    }

    public SegmentDecoder(DecoderListener listener) {
        super(listener);
    }
}
