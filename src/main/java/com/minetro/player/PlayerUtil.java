/*
 * Player helpers: building a decoder by class name through reflection, and setting or clearing the
 * keep-screen-on window flag around playback.
 */
package com.minetro.player;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.minetro.player.decoder.DecoderListener;

public class PlayerUtil {

    /** 用 (DecoderListener) 构造方法创建解码器；失败时 null */
    public static Object newInstance(String className, DecoderListener listener) {
        try {
            // Any failure, such as an unknown class, no public (DecoderListener) constructor, or
            // the constructor throwing, is logged and gives null, so callers must check before
            // casting.
            return Class.forName(className).getConstructor(DecoderListener.class).newInstance(listener);
        } catch (Exception e) {
            PlayerLog.debug("newInstance " + className + ": " + e);
            return null;
        }
    }

    /** 播放时保持屏幕常亮 */
    public static void onPlayStarted(Context context) {
        // Only an Activity context has a window; any other context is ignored.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void onPlayStopped(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
