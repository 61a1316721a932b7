package com.mivivel.business.realtime.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a drag-selection mode. While it is active the list takes the touches instead
 * of scrolling; the adapter keeps the selection.
 */
public class DragSelectRecyclerView extends RecyclerView {
    private boolean dragSelectActive;

    public DragSelectRecyclerView(Context context) {
        super(context);
    }

    public DragSelectRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragSelectActive(boolean active, int initialSelection) {
        this.dragSelectActive = active;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return dragSelectActive || super.onInterceptTouchEvent(e);
    }
}
