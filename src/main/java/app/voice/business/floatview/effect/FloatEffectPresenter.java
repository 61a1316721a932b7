package app.voice.business.floatview.effect;

import android.app.Activity;

import com.jyvoice.elite.R;
import com.mivivel.feature.effect.EffectsPresenter;

import java.util.ArrayList;
import java.util.List;

import app.core.feature.floating.effect.EffectManager;
import app.voice.business.effect.EffectItem;
import app.voice.business.effect.NormalEffectItem;

/**
 * Lists the app's effects and background sounds for the float settings, marking the ones chosen
 * for the float panel, and records each choice (EffectManager keeps them).
 */
public class FloatEffectPresenter {
    private final List<EffectItem> effectList = new ArrayList<>();
    private final List<EffectItem> backgroundList = new ArrayList<>();

    public FloatEffectPresenter(Activity activity) {
    }

    /** The voice effects of the effects screen, without "original", which the panel always has. */
    public void loadEffectList() {
        EffectsPresenter catalogue = new EffectsPresenter(null, null);
        effectList.clear();
        List<EffectItem> all = new ArrayList<>(catalogue.getMaleItems());
        all.addAll(catalogue.getFemaleItems());
        for (EffectItem item : all) {
            if (item.getId() != R.string.voice_effect_title_original) {
                item.setSelected(EffectManager.isChosen(false, item));
                effectList.add(item);
            }
        }
    }

    public List<EffectItem> getEffectList() {
        return effectList;
    }

    /**
     * The background sounds of the effects screen, without "none". Each is offered as a
     * BackgroundItem, whose name is its sound file.
     */
    public void loadBackgroundList() {
        backgroundList.clear();
        for (EffectItem item : new EffectsPresenter(null, null).getBackgroundItems()) {
            if (item.getBackgroundPath() != null && !item.getBackgroundPath().isEmpty()) {
                BackgroundItem background = new BackgroundItem(item);
                background.setSelected(EffectManager.isChosen(true, item));
                backgroundList.add(background);
            }
        }
    }

    public List<EffectItem> getBackgroundList() {
        return backgroundList;
    }

    public static void addEffect(EffectItem item, boolean professional) {
        EffectManager.save(false, item, professional, true);
    }

    public static void removeEffect(EffectItem item) {
        EffectManager.save(false, item, false, false);
    }

    public static void addBackground(NormalEffectItem item) {
        EffectManager.save(true, item, false, true);
    }

    public static void removeBackground(NormalEffectItem item) {
        EffectManager.save(true, item, false, false);
    }

    /** A background sound offered in the grid: id is its title, name its sound file. */
    public static class BackgroundItem extends EffectItem {
        BackgroundItem(EffectItem source) {
            id = source.getId();
            icon = source.getIcon();
            name = source.getBackgroundPath();
            backgroundPath = source.getBackgroundPath();
        }
    }
}
