/*
 * Linear layout manager whose smooth scrolls end with the target item centered, not just visible.
 * centerScroller is shared with the grid variant CenterLayoutManager.
 */
package com.mj.tv.appstore.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * 滚动时把目标项放到列表中间
 */
public class CenterLayoutManagerForCenter extends LinearLayoutManager {

    public CenterLayoutManagerForCenter(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        startSmoothScroll(centerScroller(recyclerView.getContext(), position));
    }

    /**
     * 把目标项滚到中间的平滑滚动
     */
    static LinearSmoothScroller centerScroller(Context context, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Moves the view's center onto the box's center and ignores snapPreference. For
                // example, a box of 0..1000 and a view at 700..900 give 500 - 800 = -300, so the
                // view ends at 400..600.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        return scroller;
    }
}
