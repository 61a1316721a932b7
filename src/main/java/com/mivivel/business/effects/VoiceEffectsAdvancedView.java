/*
 * Panel for fine-tuning a voice effect, with ShowValueSeekBars for tempo, pitch and volume, a save
 * button, and the icon and name of the selected effect. User changes on a bar reach the
 * EffectsChangeListener through onProgressChanged, which picks the callback by the bar's view id.
 * A tap on save goes to onSaveButtonClick. Callers load values with setItem or the single setters
 * and read them back with the getters.
 */
package com.mivivel.business.effects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.widget.seekbar.ShowValueSeekBar;

import app.core.resource.ResourceText;
import app.voice.business.effect.NormalEffectItem;

public class VoiceEffectsAdvancedView extends LinearLayout implements ShowValueSeekBar.ProgressListener, View.OnClickListener {

    public ShowValueSeekBar tempoBar;
    public ShowValueSeekBar pitchBar;
    public ShowValueSeekBar volumeBar;

    public TextView saveButton;

    public EffectsChangeListener listener;

    public ImageView iconView;
    public TextView nameView;

    public NormalEffectItem currentItem;

    @Override
    public void onProgressChanged(ShowValueSeekBar showValueSeekBar) {
        // Dispatch by view id; any other bar reporting here is ignored. listener must be set
        // first, because it is called without a null check.
        switch (showValueSeekBar.getId()) {
            case R.id.sb_voice_effects_advanced_tempo:
                listener.onTempoChange(showValueSeekBar.getSeekBarValue());
                break;
            case R.id.sb_voice_effects_advanced_pitch:
                listener.onPitchChange(showValueSeekBar.getSeekBarValue());
                break;
            case R.id.sb_voice_effects_advanced_volume:
                listener.onVolumeChange(showValueSeekBar.getSeekBarValue());
                break;
            default:
                break;
        }
    }

    public void setEffectsChangeListener(EffectsChangeListener listener) {
        this.listener = listener;
    }


    /**
     * Each value callback receives the bar's current getSeekBarValue result.
     */
    public interface EffectsChangeListener {
        void onTempoChange(int value);

        void onPitchChange(int value);

        void onVolumeChange(int value);

        void onSaveButtonClick(View v);

    }

    public VoiceEffectsAdvancedView(Context context) {
        super(context);
        initViews(context);
    }

    public VoiceEffectsAdvancedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VoiceEffectsAdvancedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Declared final, so the call from each constructor cannot reach a subclass override before
     * that subclass is initialized.
     */
    public final void initViews(final Context context) {
        // With this view as root, the layout is attached here and inflate returns this view, so
        // view.findViewById and findViewById search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_effects_advanced, this);
        saveButton = findViewById(R.id.tv_voice_effects_save);
        saveButton.setOnClickListener(this);

        tempoBar = view.findViewById(R.id.sb_voice_effects_advanced_tempo);
        tempoBar.setSeekBarTitle(R.string.voice_effects_advanced_tempo);
        tempoBar.setProgressListener(this);

        pitchBar = view.findViewById(R.id.sb_voice_effects_advanced_pitch);
        pitchBar.setSeekBarTitle(R.string.voice_effects_advanced_pitch);
        pitchBar.setProgressListener(this);

        volumeBar = view.findViewById(R.id.sb_voice_effects_advanced_volume);
        volumeBar.setSeekBarTitle(R.string.voice_effects_advanced_volume);
        volumeBar.setProgressListener(this);


        iconView = findViewById(R.id.iv_selected_effects_icon);
        nameView = findViewById(R.id.tv_selected_effect_name);

    }

    /**
     * INVISIBLE rather than GONE, so a hidden volume bar still keeps its space in the layout.
     */
    public void setVolumeSeekBarVisibility(boolean visible) {
        if (visible) {
            volumeBar.setVisibility(View.VISIBLE);
        } else {
            volumeBar.setVisibility(View.INVISIBLE);
        }
    }

    public void resetSeekBars() {
        tempoBar.resetValue();
        pitchBar.resetValue();
        volumeBar.resetValue();
        invalidate();
    }

    public void setPitchSeekBar(int value) {
        pitchBar.setSeekBarValue(value, false);
    }

    public void setTempoSeekBar(int value) {
        tempoBar.setSeekBarValue(value, false);
    }

    public void setVolumeSeekBar(int value) {
        volumeBar.setSeekBarValue(value, false);
    }

    /**
     * Getters read the live bar values, so after setItem they return the item's tempo and pitch
     * until the user moves a bar.
     */
    public int getPitchValue() {
        return pitchBar.getSeekBarValue();
    }

    public int getTempoValue() {
        return tempoBar.getSeekBarValue();
    }

    public int getVolumeValue() {
        return volumeBar.getSeekBarValue();
    }

    @Override
    public void onClick(View v) {
        // Only the save button registers this listener; the id check still keeps other views from
        // reaching onSaveButtonClick.
        if (v.getId() == R.id.tv_voice_effects_save) {
            listener.onSaveButtonClick(v);
        }
    }

    /**
     * Only tempo and pitch come from the item, so the volume bar keeps its current value; item
     * must be non-null.
     */
    public void setItem(final NormalEffectItem item) {
        currentItem = item;
        iconView.setImageDrawable(ResourceText.getDrawable(item.getIcon()));
        nameView.setText(currentItem.getName());
        tempoBar.setSeekBarValue(item.getTempo(), false);
        pitchBar.setSeekBarValue(item.getPitch(), false);
    }
}
