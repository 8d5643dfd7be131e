/*
 * Decoder type with no behaviour of its own; everything is inherited from DefaultDecoder.
 */
package com.minetro.player.decoder;

/**
 * 备用解码方式（设置中的解码类型 2），同样经系统 MediaPlayer
 */
public class AlternateDecoder extends DefaultDecoder {

    public AlternateDecoder(DecoderListener listener) {
        super(listener);
    }
}
