/*
 * RenderView backed by a SurfaceView. The view registers itself as its holder's callback and
 * forwards surface created, changed and destroyed events to the RenderViewCallback when one is
 * set. Size and aspect changes are stored and followed by requestLayout, so onMeasure recomputes
 * the view size through RenderView.measure. The decoder draws into this view's SurfaceHolder.
 */
package com.minetro.player.renderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.minetro.player.decoder.MediaDecoder;

/**
 * SurfaceView 上的画面
 */
public class SurfaceRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {

    private RenderViewCallback callback;
    private int videoWidth;
    private int videoHeight;
    private int aspectRatio;

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = RenderView.measure(widthMeasureSpec, heightMeasureSpec, videoWidth, videoHeight, aspectRatio);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public Bitmap getCurrentFrame() {
        // Always null for this view type, so callers must handle a missing frame.
        return null;
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // setFixedSize makes the surface buffer match the video resolution, while onMeasure sizes
        // the view itself.
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    public void setRenderCallback(RenderViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bindDecoder(MediaDecoder decoder) {
        // With DefaultDecoder this is ignored until open() has created its player, so it must be
        // called after open().
        decoder.setDisplay(getHolder());
    }

    @Override
    public View get() {
        return this;
    }

    @Override
    public void release() {
        // Removing the holder callback and dropping the callback stops any further surface events
        // from reaching the owner.
        getHolder().removeCallback(this);
        callback = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reports the view's current width and height, not a size taken from the holder.
        if (callback != null) callback.onSurfaceCreated(this, getWidth(), getHeight());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callback != null) callback.onSurfaceChanged(this, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (callback != null) callback.onSurfaceDestroyed(this);
    }
}
