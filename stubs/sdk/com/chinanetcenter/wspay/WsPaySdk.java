package com.chinanetcenter.wspay;

import android.content.Context;

/**
 * Stand-in for the WangSu pay SDK, which no registry serves: set-up calls that do nothing.
 */
public class WsPaySdk {
    private static final WsPaySdk INSTANCE = new WsPaySdk();

    public static WsPaySdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int mode, String appKey) {
    }
}
