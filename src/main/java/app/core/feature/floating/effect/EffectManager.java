/*
 * Keeps two lists, chosen effects and chosen backgrounds, as JSON arrays of Entry under separate
 * keys of one preferences file. save reads a list, drops any entry with the item's name, appends a
 * new entry when adding, and writes the whole list back. getEffects, getBackgrounds and isChosen
 * each parse the stored list again on every call.
 */
package app.core.feature.floating.effect;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.util.PrefsUtil;
import app.json.parser.JsonUtils;
import app.voice.business.effect.EffectItem;
import app.voice.business.effect.NormalEffectItem;
import app.voice.business.effect.ProfessionalEffectItem;

/**
 * The effects and backgrounds chosen for the float panel, kept by name in the app's preferences.
 * The float settings write them; the panel reads fresh copies.
 */
public class EffectManager {
    private static final String FILE = "float_effects";
    private static final String EFFECTS = "effects";
    private static final String BACKGROUNDS = "backgrounds";

    /**
     * Stored form of one item; professional picks which EffectItem type is rebuilt on read.
     */
    static class Entry {
        String name;
        String backgroundPath;
        int icon;
        int id;
        int tempo;
        int pitch;
        boolean professional;
        boolean vipLocked;
    }

    public EffectManager(Context context) {
    }

    public static ArrayList<EffectItem> getEffects() {
        ArrayList<EffectItem> items = new ArrayList<>();
        for (Entry e : load(EFFECTS)) {
            items.add(e.professional
                    ? new ProfessionalEffectItem(e.name, e.icon, "", e.vipLocked, false, e.id, e.tempo, e.pitch, true)
                    : new NormalEffectItem(e.name, e.icon, e.backgroundPath, e.vipLocked, false, e.tempo, e.pitch));
        }
        return items;
    }

    public static ArrayList<EffectItem> getBackgrounds() {
        ArrayList<EffectItem> items = new ArrayList<>();
        for (Entry e : load(BACKGROUNDS)) {
            // Backgrounds come back unlocked, with tempo and pitch fixed at 50 whatever was saved.
            items.add(new NormalEffectItem(e.name, e.icon, e.backgroundPath, false, false, 50, 50));
        }
        return items;
    }

    /** Adds (or with add false removes) an item, matched by name. */
    public static void save(boolean background, EffectItem item, boolean professional, boolean add) {
        String key = background ? BACKGROUNDS : EFFECTS;
        List<Entry> entries = load(key);
        // Removing first makes a second save of the same name replace the entry instead of adding
        // a copy; the re-added entry moves to the end.
        entries.removeIf(e -> e.name.equals(item.getName()));
        if (add) {
            Entry e = new Entry();
            e.name = item.getName();
            e.backgroundPath = item.getBackgroundPath();
            e.icon = item.getIcon();
            e.id = item.getId();
            e.tempo = item.getTempo();
            e.pitch = item.getPitch();
            e.professional = professional;
            e.vipLocked = item.isVipLocked();
            entries.add(e);
        }
        PrefsUtil.putString(FILE, key, JsonUtils.toJson(entries));
    }

    /** Whether an item of that name is chosen. */
    public static boolean isChosen(boolean background, EffectItem item) {
        for (Entry e : load(background ? BACKGROUNDS : EFFECTS)) {
            if (e.name.equals(item.getName())) return true;
        }
        return false;
    }

    private static List<Entry> load(String key) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that save can
        // remove from and add to; when nothing is stored, "[]" yields an empty list.
        return new ArrayList<>(Arrays.asList(JsonUtils.fromJson(PrefsUtil.getString(FILE, key, "[]"), Entry[].class)));
    }
}
