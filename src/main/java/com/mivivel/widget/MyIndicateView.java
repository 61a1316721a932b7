/*
 * Draws count dots in a centred row and fills the dot at position with a highlight colour.
 */
package com.mivivel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot highlighted.
 */
public class MyIndicateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int position;

    public MyIndicateView(Context context) {
        super(context);
    }

    public MyIndicateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateIndicator(int count, int position) {
        this.count = count;
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) return;
        // The radius is half the view height and centres sit 3 radii apart, with the row centred.
        // For example, width 100, height 10 and count 3 give r 5, gap 15 and centres at 35, 50 and
        // 65. A position outside 0..count-1 highlights no dot.
        float r = getHeight() / 2f;
        float gap = r * 3;
        float start = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == position ? 0xFF6A3DE8 : 0xFFCCCCCC);
            canvas.drawCircle(start + gap * i, r, r, paint);
        }
    }
}
