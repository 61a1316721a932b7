/*
 * Wraps an inflated title, value label and SeekBar. The label follows the bar on every change, but
 * the outer listener hears only finished drags and sets made with notify true.
 */
package com.mivivel.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jyvoice.elite.R;

/**
 * A titled seek bar 0..100 that shows its value. The listener hears a value the user settled on,
 * or one set with notify true.
 */
public class ShowValueSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface ProgressListener {
        void onProgressChanged(ShowValueSeekBar seekBar);
    }

    private static final int DEFAULT_VALUE = 50;

    private final TextView titleView;
    private final TextView valueView;
    private final SeekBar seekBar;
    private ProgressListener listener;

    public ShowValueSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view first, so the findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.view_show_value_seekbar, this);
        titleView = findViewById(R.id.tv_seekbar_title);
        valueView = findViewById(R.id.tv_seekbar_value);
        seekBar = findViewById(R.id.sb_seekbar);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        // Starts at 50 without notify; no listener can be set yet at this point.
        setSeekBarValue(DEFAULT_VALUE, false);
    }

    public int getSeekBarValue() {
        return seekBar.getProgress();
    }

    public void setSeekBarTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /** Back to 50 without telling the listener. */
    public void resetValue() {
        setSeekBarValue(DEFAULT_VALUE, false);
    }

    public void setSeekBarValue(int value, boolean notify) {
        seekBar.setProgress(value);
        // The label is set here too, because the bar skips onProgressChanged when the value equals
        // its current progress.
        valueView.setText(String.valueOf(value));
        if (notify && listener != null) {
            listener.onProgressChanged(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Runs for drags and for programmatic setProgress alike, so it only updates the label; the
        // listener waits for onStopTrackingTouch.
        valueView.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // One report per drag, after the finger lifts, passing this wrapper so the listener can
        // read getSeekBarValue().
        if (listener != null) {
            listener.onProgressChanged(this);
        }
    }
}
