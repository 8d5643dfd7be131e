/*
 * Shows decoded video on a TextureView and reports the life of its surface to a
 * RenderViewCallback. The view listens to its own SurfaceTexture, wraps it in a Surface once it is
 * available, and bindDecoder later hands that Surface to a MediaDecoder. Binding therefore belongs
 * after the callback's onSurfaceCreated. The video size and aspect ratio kept in fields are fed to
 * RenderView.measure on each layout pass, and setting either one requests a new layout.
 */
package com.minetro.player.renderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.minetro.player.decoder.MediaDecoder;

/**
 * TextureView 上的画面
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {

    private RenderViewCallback callback;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;
    private int aspectRatio;

    public TextureRenderView(Context context) {
        super(context);
        // Registering itself here is what makes the onSurfaceTexture methods below run at all.
        setSurfaceTextureListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setVideoSize is called, both stored video dimensions are 0 when they reach
        // RenderView.measure.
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
        // TextureView.getBitmap copies what is shown now and gives null while the texture is not
        // yet available.
        return getBitmap();
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    public void setRenderCallback(RenderViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bindDecoder(MediaDecoder decoder) {
        decoder.setSurface(surface);
    }

    @Override
    public View get() {
        return this;
    }

    @Override
    public void release() {
        callback = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (callback != null) callback.onSurfaceCreated(this, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (callback != null) callback.onSurfaceChanged(this, 0, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (callback != null) callback.onSurfaceDestroyed(this);
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
