/*
 * Player one reuses all of LiveUI's playback, changes only the line flag to 0, and records what is
 * playing when it starts.
 */
package com.mj.app.player;

import android.os.Bundle;

import com.mj.app.common.CrashHandler;
import com.mj.app.common.PreferenceUtils;

/**
 * 播放器一。播放出错崩溃时由 CrashHandler 用这里记下的 crash_* 值在 PlayerActivity（系统播放器）里重新播放
 */
public class IjkPlayerActivity extends LiveUI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: it reads videoUrl from the intent and starts playback,
        // and the crash_playerURL entry below stores that field.
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        PreferenceUtils.put(this, "crash_playerURL", videoUrl);
        // Each extra is saved under a crash_ key whose name does not always match the extra's own
        // name.
        PreferenceUtils.put(this, "crash_gradeid", getIntent().getStringExtra("gradeid"));
        PreferenceUtils.put(this, "crash_oppo_album_id", getIntent().getStringExtra("oppo_album_id"));
        PreferenceUtils.put(this, "crash_album_title", getIntent().getStringExtra("oppo_album_title"));
        PreferenceUtils.put(this, "crash_poster", getIntent().getStringExtra("oppo_poster"));
        PreferenceUtils.put(this, "crash_video_title", getIntent().getStringExtra("oppo_video_title"));
        PreferenceUtils.put(this, "crash_video_id", getIntent().getStringExtra("oppo_video_id"));
    }

    @Override
    protected int lineFlag() {
        return 0;
    }
}
