/*
 * A small centered overlay window that shows either a countdown number or a playback animation.
 * show and hide add and remove the inflated root view directly through WindowManager, and
 * isShowing stops them from adding or removing it twice. The root is never added as a child of
 * this layout. The close icon hides the overlay and then calls the CloseListener, if one is set.
 */
package com.mivivel.business.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jyvoice.elite.R;

import app.core.resource.ResourceText;
import core.app.util.DisplayUtil;

public class FloatTipsView extends RelativeLayout {

    public TextView centerNumText;

    public TextView bottomNumText;

    public LinearLayout showTimeLayout;

    public RelativeLayout playAnimLayout;

    public View rootView;

    public ImageView closeImage;

    public WindowManager windowManager;

    public WindowManager.LayoutParams layoutParams;

    /**
     * Tracks whether rootView is currently in the window manager. Adding an attached view or
     * removing a detached one would throw, so show and hide check this first.
     */
    public boolean isShowing = false;

    public CloseListener listener;

    public FloatTipsView(Context context) {
        super(context);
        initView(context);
    }

    public FloatTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // Inflated with the application context and kept apart from this layout; show places it
        // straight into a window.
        rootView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.view_float_tips, null);

        showTimeLayout = rootView.findViewById(R.id.ll_show_time_layout);
        centerNumText = rootView.findViewById(R.id.tv_center_num);
        bottomNumText = rootView.findViewById(R.id.tv_bottom_num);
        playAnimLayout = rootView.findViewById(R.id.rl_show_play_anim_layout);

        closeImage = rootView.findViewById(R.id.iv_close_float_tips);

        closeImage.setOnClickListener(v -> onCloseClick(v));
    }

    /**
     * Hides before notifying, so the listener sees the overlay already gone; hide does nothing if
     * the overlay was not showing.
     */
    private void onCloseClick(View v) {
        hide();

        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * 更新提示，通过数字
     */
    public void updateTips(final int time, boolean isPlaying) {
        // While playing, only the animation is shown. Otherwise the number appears twice: as plain
        // text in the center and as the single argument of the bottom format string. For example,
        // time 3 sets the center text to "3".
        if (isPlaying) {
            showTimeLayout.setVisibility(GONE);
            playAnimLayout.setVisibility(VISIBLE);
        } else {
            showTimeLayout.setVisibility(VISIBLE);
            playAnimLayout.setVisibility(GONE);

            centerNumText.setText(time+"");
            bottomNumText.setText(String.format(ResourceText.getString(R.string.float_before_playing_tips_text), time));
        }
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        if (isShowing) {
            return;
        }

        // Fresh parameters on each show, so the overlay always reappears centered as a 120dp
        // square.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; earlier
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so keys and touches outside the 120dp square still
        // reach the app underneath. FLAG_WATCH_OUTSIDE_TOUCH lets the window receive
        // ACTION_OUTSIDE for those outside touches.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        ;

        layoutParams.width = DisplayUtil.dp2px(120.0F);
        layoutParams.height = DisplayUtil.dp2px(120.0F);

        windowManager.addView(rootView, layoutParams);

        isShowing = true;
    }

    /**
     * 隐藏悬浮窗
     */
    public void hide() {
        if (!isShowing) {
            return;
        }

        windowManager.removeView(rootView);

        isShowing = false;
    }

    /**
     * 设置监听器
     */
    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    /**
     * 监听回调
     */
    public interface CloseListener {
        void onClose();
    }
}
