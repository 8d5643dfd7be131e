/*
 * Contract for a view that displays decoded video. The view is bound to a decoder, told the video
 * size and aspect code, and reports surface lifecycle through RenderViewCallback. It also holds
 * the static measure() helper that turns a parent's measure specs into the view's size.
 */
package com.minetro.player.renderview;

import android.graphics.Bitmap;
import android.view.View;

import com.minetro.player.decoder.MediaDecoder;

/**
 * 视频画面。比例代码：0 适应，1 铺满裁切，2 原始大小，3 拉伸，4 16:9，5 4:3
 */
public interface RenderView {

    void setAspectRatio(int aspectRatio);

    Bitmap getCurrentFrame();

    void setVideoSize(int width, int height);

    void setRenderCallback(RenderViewCallback callback);

    void bindDecoder(MediaDecoder decoder);

    View get();

    void release();

    interface RenderViewCallback {
        void onSurfaceCreated(RenderView view, int width, int height);

        void onSurfaceDestroyed(RenderView view);

        void onSurfaceChanged(RenderView view, int format, int width, int height);
    }

    /** 按比例代码算出画面的宽高 */
    static int[] measure(int widthSpec, int heightSpec, int videoWidth, int videoHeight, int aspectRatio) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        float ratio = aspectRatio == 4 ? 16f / 9 : aspectRatio == 5 ? 4f / 3
                : videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
        // With no usable ratio (unknown video size under codes 0..3), with code 3, or with a
        // zero-size spec, the spec sizes are returned unchanged and the picture stretches to fill.
        if (ratio == 0 || aspectRatio == 3 || width == 0 || height == 0) {
            return new int[]{width, height};
        }
        if (aspectRatio == 2) {
            // Code 2 keeps the video's own pixel size, shrunk per axis only when larger than the
            // space: 640x480 in a 1920x1080 area stays 640x480.
            return new int[]{Math.min(videoWidth, width), Math.min(videoHeight, height)};
        }
        boolean wider = ratio > (float) width / height;
        // Example: a 1920x1080 area with 640x480 video gives ratio 1.33, narrower than 1.78, so
        // code 0 returns 1440x1080. Code 1 takes the other branch and returns 1920x1440,
        // overflowing the height to crop. Code 4 in a 1440x1080 area returns 1440x810.
        if (wider != (aspectRatio == 1)) {
            return new int[]{width, (int) (width / ratio)};
        }
        return new int[]{(int) (height * ratio), height};
    }
}
