package com.open.leanback.widget;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;

class GridScrollVectorProvider extends GridLayoutManager.SmoothScroller {
    final GridLayoutManager layoutManager;

    /**
     * SmoothScroller is an inner class of GridLayoutManager, so its constructor needs layoutManager
     * as the enclosing instance.
     */
    GridScrollVectorProvider(GridLayoutManager layoutManager) {
        layoutManager.super();
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        int reverse;
        int firstChildPos = layoutManager.getPosition(layoutManager.getChildAt(0));
        // target lies before the first child in layout direction: scroll backwards
        if (layoutManager.mReverseFlowPrimary ? targetPosition > firstChildPos : targetPosition < firstChildPos) {
            reverse = 1;
        } else {
            reverse = 0;
        }
        // Orientation 0 scrolls along x, otherwise along y.
        if (layoutManager.mOrientation == RecyclerView.HORIZONTAL) {
            return new PointF(reverse != 0 ? -1 : 1, 0.0f);
        }
        return new PointF(0.0f, reverse != 0 ? -1 : 1);
    }
}
