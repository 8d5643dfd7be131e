package com.mj.app.player;

import android.app.Activity;

/**
 * 各播放页的基类
 */
public abstract class BasePlayerActivity extends Activity {
}
