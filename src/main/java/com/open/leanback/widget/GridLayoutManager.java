/*
 * Minimal layout manager that lays children in one line, across or down depending on mOrientation.
 * scrollToPosition stores the first position and requests a layout. onLayoutChildren then scraps
 * all views and places items from that position, edge to edge, until the space is filled or the
 * items run out. It overrides neither canScroll method, so the RecyclerView does not scroll it by
 * drag; only scrollToPosition moves the window.
 */
package com.open.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 一行（mOrientation 0，横向）或一列（1，纵向）的网格：从 scrollToPosition 给的位置起摆放放得下的项
 */
public class GridLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Context kept so the inner SmoothScroller can build its LinearSmoothScroller.
     */
    final Context mContext;
    /** 0 横向，1 纵向 */
    int mOrientation;
    /** 主方向反向排列（如从右到左）时为 true；GridScrollVectorProvider 据此定滚动方向 */
    boolean mReverseFlowPrimary;
    /**
     * First adapter position laid out. It starts at 0 and is not checked against the item count,
     * so a position past the end lays out nothing.
     */
    private int mFirstPosition;

    public GridLayoutManager(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void scrollToPosition(int position) {
        mFirstPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrapping every attached view first lets each pass reuse views through the recycler
        // instead of adding duplicates.
        detachAndScrapAttachedViews(recycler);
        int offset = 0;
        // mOrientation 0 equals RecyclerView.HORIZONTAL, so the main axis is the width; any other
        // value uses the height.
        int space = mOrientation == RecyclerView.HORIZONTAL ? getWidth() : getHeight();
        // The test happens before each item, so the item that crosses the edge is still placed.
        // For example, a width of 1000 and items 300 px wide place items at 0, 300, 600 and 900,
        // and the last is cut off.
        for (int pos = mFirstPosition; pos < state.getItemCount() && offset < space; pos++) {
            View child = recycler.getViewForPosition(pos);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            if (mOrientation == RecyclerView.HORIZONTAL) {
                // Each child's cross-axis edge sits at 0, and it keeps its measured size.
                layoutDecorated(child, offset, 0, offset + w, h);
                offset += w;
            } else {
                layoutDecorated(child, 0, offset, w, offset + h);
                offset += h;
            }
        }
    }

    /** 平滑滚到目标项；方向由 GridScrollVectorProvider 给出 */
    abstract class SmoothScroller extends LinearSmoothScroller {
        /**
         * Inner class, so each scroller is built with the enclosing manager's context.
         */
        SmoothScroller() {
            super(mContext);
        }
    }
}
