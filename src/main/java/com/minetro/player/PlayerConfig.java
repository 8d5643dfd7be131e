/*
 * Lazily created singleton that reads player settings from a private SharedPreferences file. Each
 * getter reads the stored value on every call, so values written elsewhere to that file are seen
 * without reloading.
 */
package com.minetro.player;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放设置（解码方式、画面比例、渲染方式），存在 PlayerManager 用的同一个 "cfg_qsvideo" 文件里，默认都是 0
 */
public class PlayerConfig {

    private static PlayerConfig instance;
    private SharedPreferences prefs;

    private PlayerConfig(Context context) {
        // The application context is kept rather than the one passed in, and only the first
        // caller's context is ever used.
        prefs = context.getApplicationContext().getSharedPreferences("cfg_qsvideo", Context.MODE_PRIVATE);
    }

    public static PlayerConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerConfig(context);
        }
        return instance;
    }

    /** 0 默认，1 分段，2 备用 */
    public int getDecodeType() {
        return prefs.getInt("decodeType", 0);
    }

    /** 0..4，见 TVVideoView.applyAspectRatio */
    public int getAspectType() {
        return prefs.getInt("aspectType", 0);
    }

    /** 0 TextureView，其它 SurfaceView */
    public int getRenderType() {
        return prefs.getInt("renderType", 0);
    }
}
