package com.open.leanback.widget;

import android.graphics.PointF;

class GridScrollVectorProvider extends GridLayoutManager.SmoothScroller {
    final GridLayoutManager layoutManager;

    /**
     * SmoothScroller is an inner class of GridLayoutManager, so its constructor needs g as the
     * enclosing instance.
     */
    GridScrollVectorProvider(GridLayoutManager g) {
        g.super();
        this.layoutManager = g;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        int i;
        int firstChildPos = layoutManager.getPosition(layoutManager.getChildAt(0));
        GridLayoutManager gridLayoutManager = layoutManager;
        // target lies before the first child in layout direction: scroll backwards
        if (gridLayoutManager.mReverseFlowPrimary ? targetPosition > firstChildPos : targetPosition < firstChildPos) {
            i = 1;
        } else {
            i = 0;
        }
        // Orientation 0 scrolls along x, otherwise along y.
        if (layoutManager.mOrientation == 0) {
            return new PointF(((float) (i != 0 ? -1 : 1)), 0.0f);
        }
        return new PointF(0.0f, ((float) (i != 0 ? -1 : 1)));
    }
}
