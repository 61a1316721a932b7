/*
 * Gives screens a title bar that is built on first use and wraps the page's content view, plus
 * helpers that set the status bar colour and system UI flags. The first call to any top-bar setter
 * builds the bar once and moves the page beneath it, so those setters need setContentView to have
 * run first. A later setContentView removes every child of the content frame, and the bar with
 * them. Each status bar helper also turns on FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which the window
 * needs before a custom status bar colour is drawn.
 */
package com.mivivel.base;

import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jyvoice.elite.R;

/**
 * Base of every screen: an optional title bar (left button, title) put above the page on first
 * use, status bar styles, and dismiss().
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static boolean isBackground;

    private LinearLayout topBar;
    private ImageView leftButton;
    private TextView titleText;

    /**
     * The button is built INVISIBLE, and this call makes it visible. Clicks on it go to
     * onLeftClick.
     */
    public void setLeftButton(int drawableRes) {
        ensureTopBar();
        leftButton.setImageResource(drawableRes);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setTopTitle(int stringRes) {
        setTopTitle(getString(stringRes));
    }

    public void setTopTitle(String title) {
        ensureTopBar();
        titleText.setText(title);
    }

    public void setTopBackground(int colorRes) {
        ensureTopBar();
        topBar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    public void setTopTitleTextColor(int colorRes) {
        ensureTopBar();
        titleText.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * An empty hook for subclasses to override. ensureTopBar wires it to the left button.
     */
    public void onLeftClick(View view) {
    }

    public void onRightClick(View view) {
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setStatusBarWithColor(int colorRes) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    /** White status bar with dark icons. */
    public void updateStatusBarWithLightMode() {
        getWindow().setStatusBarColor(Color.WHITE);
        setSystemUi(lightFlag());
    }

    /** Page drawn under a transparent status bar, with dark icons. */
    public void updateStatusBarWithLightNoBar() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setSystemUi(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | lightFlag());
    }

    /** Page drawn under a transparent status bar. */
    public void updateStatusBarWithTransparent() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setSystemUi(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Closes the screen. */
    public void dismiss() {
        finish();
    }

    /**
     * LIGHT_STATUS_BAR exists only from API 23 (M). Below that, 0 is returned and the icons keep
     * their default light colour.
     */
    private int lightFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
    }

    private void setSystemUi(int flags) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setSystemUiVisibility replaces the whole flag set, so each helper drops the flags of an
        // earlier one. For example, updateStatusBarWithLightMode after
        // updateStatusBarWithTransparent clears LAYOUT_FULLSCREEN.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    private void ensureTopBar() {
        if (topBar != null) return;
        // Converts 48dp to pixels, so a density of 3.0 gives 144 px. The result is the bar height
        // and the width of both the left button and the spacer.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        topBar = new LinearLayout(this);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        leftButton = new ImageView(this);
        leftButton.setScaleType(ImageView.ScaleType.CENTER);
        // INVISIBLE rather than GONE, so the button still takes up its width and the title stays
        // centred even with no icon.
        leftButton.setVisibility(View.INVISIBLE);
        leftButton.setOnClickListener(this::onLeftClick);
        titleText = new TextView(this);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        topBar.addView(leftButton, new LinearLayout.LayoutParams(size, size));
        // A width of 0 with weight 1 lets the title fill all the space between the button and the
        // spacer.
        topBar.addView(titleText, new LinearLayout.LayoutParams(0, size, 1));
        // a space as wide as the left button keeps the title centred
        topBar.addView(new View(this), new LinearLayout.LayoutParams(size, size));

        ViewGroup content = findViewById(android.R.id.content);
        // Only the first child of the content frame is moved. After setContentView that child is
        // the whole page. With no page yet, the bar is added alone.
        View page = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        if (page != null) {
            // A view can have only one parent, so the page must leave the content frame before
            // root.addView, or addView throws IllegalStateException.
            content.removeView(page);
            // A height of 0 with weight 1 makes the page fill what is left below the bar.
            root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
