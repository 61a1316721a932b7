package com.mivivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

/**
 * Scroll view whose search bar floats: once its place scrolls under the top, the bar moves into a
 * container that stays on top, and back when its place shows again. While it may not scroll its
 * children, it takes an upward nested scroll itself first.
 */
public class FloatScrollView extends NestedScrollView {
    private LinearLayout placeLayout;
    private LinearLayout floatContainer;
    private LinearLayout floatView;
    private OnScrollListener listener;
    private boolean canScroll;

    public FloatScrollView(Context context) {
        super(context);
    }

    public FloatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** place: where the bar sits in the content; container: where it floats; view: the bar. */
    public void bindFloatViews(LinearLayout place, LinearLayout container, LinearLayout view) {
        placeLayout = place;
        floatContainer = container;
        floatView = view;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /** True lets nested children scroll first; false makes this view scroll first. */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (placeLayout != null) {
            boolean top = t < placeLayout.getTop();
            moveFloatView(top ? placeLayout : floatContainer);
            if (listener != null) listener.onTopChanged(top);
        }
        if (listener != null) listener.onScrolled(this, l, t, oldl, oldt);
    }

    private void moveFloatView(ViewGroup target) {
        if (floatView == null || floatView.getParent() == target) return;
        ((ViewGroup) floatView.getParent()).removeView(floatView);
        target.addView(floatView);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!canScroll && dy > 0) {
            int before = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - before;
        }
        super.onNestedPreScroll(target, dx, dy - consumed[1], consumed, type);
    }

    public interface OnScrollListener {
        void onScrolled(FloatScrollView scrollView, int x, int y, int oldX, int oldY);

        void onTopChanged(boolean top);
    }
}
