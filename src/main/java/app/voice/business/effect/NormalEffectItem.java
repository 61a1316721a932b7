package app.voice.business.effect;

import app.core.resource.ResourceText;

/**
 * An effect made on the device from pitch and tempo, or a background sound. Its id is its title
 * string resource.
 */
public class NormalEffectItem extends EffectItem {

    public NormalEffectItem(int titleRes, int iconRes, String backgroundPath, boolean vipLocked, boolean selected,
                            int tempo, int pitch) {
        this(ResourceText.getString(titleRes), iconRes, backgroundPath, vipLocked, selected, tempo, pitch);
        this.id = titleRes;
    }

    public NormalEffectItem(String name, int iconRes, String backgroundPath, boolean vipLocked, boolean selected,
                            int tempo, int pitch) {
        this.name = name;
        this.icon = iconRes;
        this.backgroundPath = backgroundPath;
        this.vipLocked = vipLocked;
        this.selected = selected;
        this.tempo = tempo;
        this.pitch = pitch;
    }
}
