/*
 * Draws text with a black outline by drawing the layout once in stroke style and then letting
 * TextView draw it filled on top.
 */
package com.mj.tv.appstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带描边的文字：先画描边，再画文字本身
 */
public class StrokeTextView extends TextView {

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // The layout is null before the first measure, and then only the plain text is drawn.
        if (getLayout() != null) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is centered on the glyph edges, so a width of 4 px reaches 2 px outside
            // each glyph.
            paint.setStrokeWidth(4);
            paint.setColor(Color.BLACK);
            canvas.save();
            // Shifting by the text's padding lines the outline up with the text that super.onDraw
            // draws.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            // getPaint returns the view's own paint, so the style must go back to FILL before
            // super draws, or the text would be drawn as an outline as well.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
