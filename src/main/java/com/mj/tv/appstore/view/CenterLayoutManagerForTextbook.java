/*
 * Vertical, non-reversed CenterLayoutManagerForCenter, so smooth scrolls center the target row.
 */
package com.mj.tv.appstore.view;

import android.content.Context;

/**
 * 竖直列表，平滑滚动时把目标行滚到中间
 */
public class CenterLayoutManagerForTextbook extends CenterLayoutManagerForCenter {

    public CenterLayoutManagerForTextbook(Context context) {
        super(context, VERTICAL, false);
    }
}
