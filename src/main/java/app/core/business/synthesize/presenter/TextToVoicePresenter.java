package app.core.business.synthesize.presenter;

import com.jyvoice.elite.R;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.feature.effect.EffectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.resource.ResourceText;
import app.core.util.FileUtil;
import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;
import app.json.parser.JsonUtils;
import app.voice.business.effect.EffectItem;
import app.voice.business.effect.ProfessionalEffectItem;

/**
 * 文字转语音: the voices of the effect grid (the server reads with the voice of the effect id; a
 * professional one is then changed on the device by its pitch and tempo), the voices the user
 * saved under a name (kept in prefs), and where a clip goes before it is saved as a favourite.
 */
public class TextToVoicePresenter {

    /** Server sources: professional adds the server's finishing pass to the voice. */
    private static final String PROFESSIONAL_SOURCE = "professional";
    private static final String NORMAL_SOURCE = "normal";
    private static final String PREFS = "saved_effects";
    private static final String KEY = "synthesize";

    static class Saved {
        String name;
        int icon;
        int id;
        int tempo;
        int pitch;
    }

    private final List<ProfessionalEffectItem> items = new ArrayList<>();
    private final List<Saved> saved = new ArrayList<>();

    public TextToVoicePresenter() {
        items.add(item(R.string.voice_effect_title_ordinary_female_voice, R.drawable.ic_synthesize_01, false, 0, 50, 50, false));
        items.add(item(R.string.voice_effect_title_ordinary_male_voice, R.drawable.ic_synthesize_02, false, 1, 50, 50, false));
        items.add(item(R.string.voice_effect_title_child_voice, R.drawable.ic_synthesize_03, false, 2, 55, 80, true));
        items.add(item(R.string.voice_effect_title_remaining_man, R.drawable.ic_synthesize_04, false, 3, 40, 25, true));
        items.add(item(R.string.voice_effect_title_whisper, R.drawable.ic_synthesize_05, true, 4, 50, 50, false));
        for (Saved s : JsonUtils.fromJson(PrefsUtil.getString(PREFS, KEY, "[]"), Saved[].class)) {
            saved.add(s);
            items.add(new ProfessionalEffectItem(s.name, s.icon, "", false, false, s.id, s.tempo, s.pitch, true));
        }
    }

    private static ProfessionalEffectItem item(int name, int icon, boolean vip, int id, int tempo, int pitch,
                                               boolean professional) {
        return new ProfessionalEffectItem(ResourceText.getString(name), icon,
                ResourceText.getString(R.string.synthesize_effect_description), vip, false, id, tempo, pitch, professional);
    }

    public List<ProfessionalEffectItem> getEffectItems() {
        return items;
    }

    public ProfessionalEffectItem getDefaultItem() {
        EffectItem first = items.get(0);
        return new ProfessionalEffectItem(first.getName(), first.getIcon(), first.getDescription(), false, false,
                first.getId(), first.getTempo(), first.getPitch(), first.isProfessional());
    }

    public String getProfessionalSource() {
        return PROFESSIONAL_SOURCE;
    }

    public String getNormalSource() {
        return NORMAL_SOURCE;
    }

    /**
     * The speech-folder path a clip is renamed to before it is saved as a favourite; null (with a
     * toast) when the name is not usable. Clips of both kinds go to the same folder.
     */
    public String buildFavoritePath(String name, boolean professional) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty() || trimmed.matches(".*[\\\\/:*?\"<>|].*")) {
            ToastUtil.showToast(R.string.toast_name_invalid);
            return null;
        }
        String fileName = trimmed + AudioFileManager.getDefAudioExtension();
        if (FileUtil.exists(AudioFileManager.getFavoriteFilePath(fileName))) {
            ToastUtil.showToast(R.string.toast_name_exists);
            return null;
        }
        return AudioFileManager.getSpeechFilePath() + "/" + fileName;
    }

    public String getDefaultSaveName(String effectName) {
        return effectName + (saved.size() + 1);
    }

    public boolean isNameAvailable(String name) {
        for (EffectItem item : items) {
            if (item.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    /** Adds the voice to the grid and keeps it. */
    public void saveEffect(ProfessionalEffectItem item, EffectAdapter adapter) {
        Saved s = new Saved();
        s.name = item.getName();
        s.icon = item.getIcon();
        s.id = item.getId();
        s.tempo = item.getTempo();
        s.pitch = item.getPitch();
        saved.add(s);
        items.add(item);
        PrefsUtil.putString(PREFS, KEY, JsonUtils.toJson(saved));
        adapter.notifyDataSetChanged();
    }

    /** The screen is closing: its synthesized clips are deleted. */
    public void release(EffectAdapter adapter) {
        File[] files = new File(AudioFileManager.getSpeechFilePath()).listFiles((dir, n) -> n.startsWith("tts_"));
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
