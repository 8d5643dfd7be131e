/*
 * Debug logging for the player, all under one fixed tag.
 */
package com.minetro.player;

import android.util.Log;

public class PlayerLog {

    public static void debug(String msg) {
        Log.d("TVVideoView", msg);
    }
}
