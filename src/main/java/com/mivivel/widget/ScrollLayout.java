package com.mivivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container that can be scrolled back to its top.
 */
public class ScrollLayout extends FrameLayout {

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }
}
