/*
 * Holds the listener every decoder reports to; this constructor signature is the one
 * PlayerUtil.newInstance looks up by reflection.
 */
package com.minetro.player.decoder;

/**
 * 解码器基类；子类须有 public (DecoderListener) 构造方法，PlayerManager 反射创建
 */
public abstract class BaseDecoder implements MediaDecoder {

    protected final DecoderListener listener;

    public BaseDecoder(DecoderListener listener) {
        this.listener = listener;
    }
}
