/*
 * Checks which direction GridScrollVectorProvider reports towards a target position in a leanback
 * GridLayoutManager held by a real RecyclerView. A helper lays out 20 items from item 5 in a
 * 300x300 view with the given orientation and flow, starts the scroller and returns it. The test
 * then asks for unit vectors to positions before, after and at 5.
 */
package com.open.leanback.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GridScrollVectorProviderTest {

    /** A grid of 20 items of 100x100 laid out from item 5, with a scroller started towards item 2. */
    private GridScrollVectorProvider scrollerFromItem5(int orientation, boolean reverse) {
        final Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        GridLayoutManager manager = new GridLayoutManager(context);
        // These fields are set before the manager is attached and laid out, so the first layout
        // already uses them; the test treats 0 as horizontal and 1 as vertical.
        manager.mOrientation = orientation;
        manager.mReverseFlowPrimary = reverse;
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(context);
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        // This is requested before measure and layout, so the first layout is anchored on item 5,
        // with targets 2 and 9 on either side of it.
        manager.scrollToPosition(5);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 300);
        GridScrollVectorProvider scroller = new GridScrollVectorProvider(manager);
        scroller.setTargetPosition(2);
        // Starting the scroll binds the scroller to the list and the manager before the test asks
        // it for vectors.
        manager.startSmoothScroll(scroller);
        return scroller;
    }

    @Test
    public void givesTheDirectionInBothOrientationsAndFlows() {
        GridScrollVectorProvider horizontal = scrollerFromItem5(0, false);
        assertEquals(new PointF(-1, 0), horizontal.computeScrollVectorForPosition(2));
        assertEquals(new PointF(1, 0), horizontal.computeScrollVectorForPosition(9));
        // A target equal to the anchor item 5 still gets the forward +1 direction, not zero.
        assertEquals(new PointF(1, 0), horizontal.computeScrollVectorForPosition(5));
        GridScrollVectorProvider vertical = scrollerFromItem5(1, false);
        assertEquals(new PointF(0, -1), vertical.computeScrollVectorForPosition(2));
        assertEquals(new PointF(0, 1), vertical.computeScrollVectorForPosition(9));
        GridScrollVectorProvider reversed = scrollerFromItem5(0, true);
        // With reverse flow the signs swap: target 2, before item 5, now points to +x, and target
        // 9 points to -x.
        assertEquals(new PointF(1, 0), reversed.computeScrollVectorForPosition(2));
        assertEquals(new PointF(-1, 0), reversed.computeScrollVectorForPosition(9));
    }
}
