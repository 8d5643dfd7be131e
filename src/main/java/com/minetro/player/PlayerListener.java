/*
 * Observer for player status and mode codes, and for numbered events with optional integer
 * arguments.
 */
package com.minetro.player;

/**
 * 播放器状态与事件的监听
 */
public interface PlayerListener {

    void onStatusChanged(int status);

    void onModeChanged(int mode);

    void dispatchEvent(int event, Integer... args);
}
