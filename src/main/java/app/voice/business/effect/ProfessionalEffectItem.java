package app.voice.business.effect;

/**
 * An effect with a server-side id; when isProfessional the server processes the audio.
 */
public class ProfessionalEffectItem extends EffectItem {

    public ProfessionalEffectItem(String name, int iconRes, String description, boolean vipLocked, boolean selected,
                                  int id, int tempo, int pitch, boolean isProfessional) {
        this.name = name;
        this.icon = iconRes;
        this.description = description;
        this.vipLocked = vipLocked;
        this.selected = selected;
        this.id = id;
        this.tempo = tempo;
        this.pitch = pitch;
        this.professional = isProfessional;
    }
}
