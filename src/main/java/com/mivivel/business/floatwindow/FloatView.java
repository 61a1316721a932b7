/*
 * A draggable floating button. Touches on the image drag the window to an absolute position: the
 * raw finger position minus the point inside the button where the finger first landed. A touch
 * that stays within the touch slop falls through to onClick, which hides the button and calls
 * FloatWindowListener. setParams must supply the window's layout parameters before the first drag,
 * and isLocked freezes both dragging and clicking.
 */
package com.mivivel.business.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;

public class FloatView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public float rawX, rawY;               // 单次移动时控件所处的当前位置
    public float downRawX, downRawY;       // 记录开始位置
    /**
     * Finger position inside the button at ACTION_DOWN. It is subtracted from every raw position
     * so the same point of the button stays under the finger.
     */
    public float touchOffsetX, touchOffsetY;   // 按下时记录坐标偏移量
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public ImageView mainImageButton;
    public FloatWindowListener listener;

    /**
     * When true, onTouch consumes every event, blocking both drags and the click.
     */
    public boolean isLocked = false;

    public FloatView(Context context) {
        super(context);
        initView(context);
    }

    public FloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化视图
     */
    public final void initView(Context context) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        View rootView = View.inflate(context, R.layout.view_float_window, null);
        mainImageButton = rootView.findViewById(R.id.ib_float_main_image_button);

        mainImageButton.setOnClickListener(this);
        mainImageButton.setOnTouchListener(this);

        addView(rootView);
    }

    public void showMainButton() {
        mainImageButton.setVisibility(VISIBLE);
    }

    /**
     * 更新位置
     * 同 view 移动
     */
    public final void updatePosition() {
        // Absolute placement: a raw x of 300 with an offset of 20 puts the window's x at 280, and
        // the cast truncates any fraction.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_float_main_image_button:
                // The button stays hidden until showMainButton is called.
                mainImageButton.setVisibility(GONE);
                listener.onMainButtonClick();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isLocked) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                // Seeding rawX/rawY with the down point means a tap with no move event measures
                // zero distance at ACTION_UP.
                rawX = event.getRawX();
                rawY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                updatePosition();

                break;
            case MotionEvent.ACTION_UP:
                // A tap needs both axes inside the touch slop; the x test is inclusive and the y
                // test is strict. With a slop of 8, dx 8 and dy 7 is a tap, while dy 8 is a drag.
                // A tap returns false so the button's click still fires.
                if (Math.abs(downRawX - rawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if (Math.abs(downRawY - rawY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        return false;
                    }
                }

                // A drag beyond the touch slop ends here, so it fires no click.
                return true;
        }

        // Other events return false, so the button's own touch handling still decides whether a
        // click fires.
        return false;
    }

    public void setFloatWindowListener(FloatWindowListener listener) {
        this.listener = listener;
    }

    public interface FloatWindowListener {
        void onMainButtonClick();
    }

    /**
     * Must be called before the first drag, since updatePosition writes into these parameters.
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    public void setIsShowing(boolean isShowing) {

    }
}
