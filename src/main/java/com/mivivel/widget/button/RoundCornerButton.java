package com.mivivel.widget.button;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button drawn on a rounded solid background. The fill starts as the colour the layout gives as
 * background (or a default) and is changed with setColorNormal.
 */
public class RoundCornerButton extends AppCompatButton {
    private final GradientDrawable shape = new GradientDrawable();

    public RoundCornerButton(Context context) {
        this(context, null);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setCornerRadius(getResources().getDisplayMetrics().density * 22);
        shape.setColor(getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : 0xFF5B6CFF);
        setBackground(shape);
    }

    public void setColorNormal(int color) {
        shape.setColor(color);
    }
}
