/*
 * RecyclerView whose selectPosition smooth-scrolls to a position. Paired with one of the centering
 * layout managers, the item ends in the middle.
 */
package com.mj.tv.appstore.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可以按位置选中（滚动到该位置）的 RecyclerView
 */
public class CustomRecycleView extends RecyclerView {

    public CustomRecycleView(Context context) {
        super(context);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Delegates to the layout manager's smoothScrollToPosition; no focus or selection state
     * changes here.
     */
    public void selectPosition(int position) {
        smoothScrollToPosition(position);
    }
}
