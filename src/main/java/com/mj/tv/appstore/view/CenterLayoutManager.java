/*
 * Grid layout manager whose smoothScrollToPosition skips the default scroller and uses the
 * centering scroller of CenterLayoutManagerForCenter; the state argument is unused.
 */
package com.mj.tv.appstore.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 网格布局，平滑滚动时把目标项滚到中间
 */
public class CenterLayoutManager extends GridLayoutManager {

    public CenterLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        startSmoothScroll(CenterLayoutManagerForCenter.centerScroller(recyclerView.getContext(), position));
    }
}
