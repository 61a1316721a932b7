/*
 * Builds three fixed effect grids (male, female and background), then appends to the male and
 * female grids the effects the user saved, read back from prefs as JSON arrays. Selecting a grid
 * item replaces the current item with a fresh NormalEffectItem copy, so edits to it never touch
 * the grid. A recording is processed either on the device by AudioProcesser or, for professional
 * items, by an UploadTask run through TaskExecutor. When there is no recording, the item's demo
 * clip in the cache is used instead. Saving an effect appends it to both the grid and the saved
 * list, rewrites that type's prefs entry and notifies the view through a Message.
 */
package com.mivivel.feature.effect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.base.Message;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.core.VoiceEffectsView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import app.core.resource.ResourceText;
import app.core.util.FileUtil;
import app.core.util.PrefsUtil;
import app.json.parser.JsonUtils;
import app.voice.business.effect.EffectItem;
import app.voice.business.effect.NormalEffectItem;
import app.voice.business.effect.ProfessionalEffectItem;
import app.voice.module.upload.UploadTask;
import app.voice.task.TaskExecutor;

/**
 * 变声器: the male, female and background grids, the effect in use, on-device and server
 * processing of a recording, and the effects the user saved under a name (kept in prefs).
 */
public class EffectsPresenter {

    /**
     * Type tags are stamped on each item by add(); male and female are also the keys under which
     * saved effects are stored in prefs.
     */
    public static final String TYPE_MALE = "male";
    public static final String TYPE_FEMALE = "female";
    public static final String TYPE_BACKGROUND = "background";
    /**
     * Passed as the first argument of every PrefsUtil call here, with the type as the key.
     */
    private static final String PREFS = "saved_effects";

    /** A saved effect as kept in prefs. */
    static class Saved {
        /**
         * These four fields are what toJson writes and fromJson reads back for each saved effect.
         */
        String name;
        int icon;
        int tempo;
        int pitch;
    }

    private final VoiceEffectsView view;
    private final RxPermissions rxPermissions;
    private final List<EffectItem> maleItems = new ArrayList<>();
    private final List<EffectItem> femaleItems = new ArrayList<>();
    private final List<EffectItem> backgroundItems = new ArrayList<>();
    /**
     * These lists mirror the saved items appended at the end of maleItems and femaleItems, and
     * hold only what goes into prefs.
     */
    private final List<Saved> savedMale = new ArrayList<>();
    private final List<Saved> savedFemale = new ArrayList<>();
    /**
     * Always a copy made by selectEffect; the constructor sets it to male item 0, so it is not
     * null after construction.
     */
    private NormalEffectItem currentItem;

    public EffectsPresenter(VoiceEffectsView view, RxPermissions rxPermissions) {
        this.view = view;
        this.rxPermissions = rxPermissions;
        String voice = ResourceText.getString(R.string.default_voice);
        // normal() takes tempo before pitch, so Old man below has tempo 30 and pitch 35, while
        // Original keeps both at 50. The file argument is the demo voice that source() uses when
        // there is no recording.
        add(maleItems, TYPE_MALE, normal(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1, voice, false, 50, 50));
        add(maleItems, TYPE_MALE, normal(R.string.voice_effect_title_remaining_man, R.drawable.voice_effects_icon_4, voice, false, 35, 25));
        add(maleItems, TYPE_MALE, normal(R.string.voice_effect_title_old_man, R.drawable.voice_effects_icon_2, voice, false, 30, 35));
        add(maleItems, TYPE_MALE, normal(R.string.voice_effect_title_monster, R.drawable.voice_effects_icon_3, voice, true, 45, 5));
        // Professional items are processed by the server through processProfessionalAudio, not on
        // the device.
        add(maleItems, TYPE_MALE, new ProfessionalEffectItem(ResourceText.getString(R.string.voice_effect_title_pro_deep),
                R.drawable.voice_effects_icon_5, "", false, false, 101, 50, 50, true));
        add(femaleItems, TYPE_FEMALE, normal(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1, voice, false, 50, 50));
        add(femaleItems, TYPE_FEMALE, normal(R.string.voice_effect_title_loli, R.drawable.voice_effects_icon_8, voice, false, 40, 90));
        add(femaleItems, TYPE_FEMALE, normal(R.string.voice_effect_title_girl, R.drawable.voice_effects_icon_6, voice, false, 55, 75));
        add(femaleItems, TYPE_FEMALE, normal(R.string.voice_effect_title_lady, R.drawable.voice_effects_icon_7, voice, false, 45, 62));
        add(femaleItems, TYPE_FEMALE, normal(R.string.voice_effect_title_minion, R.drawable.voice_effects_icon_9, voice, true, 80, 100));
        add(femaleItems, TYPE_FEMALE, new ProfessionalEffectItem(ResourceText.getString(R.string.voice_effect_title_pro_ethereal),
                R.drawable.voice_effects_icon_10, "", false, false, 102, 50, 50, true));
        // For background items the file is the background clip; the first item has an empty file.
        add(backgroundItems, TYPE_BACKGROUND, normal(R.string.voice_background_title_none, R.drawable.voice_background_effects_icon_1, "", false, 50, 50));
        add(backgroundItems, TYPE_BACKGROUND, normal(R.string.voice_background_title_rain, R.drawable.voice_background_effects_icon_2, "bg_rain.mp3", false, 50, 50));
        add(backgroundItems, TYPE_BACKGROUND, normal(R.string.voice_background_title_thunder, R.drawable.voice_background_effects_icon_3, "bg_thunder.mp3", false, 50, 50));
        // Saved effects come after the built-in ones, so their grid positions follow the fixed
        // items; "[]" is the default when nothing has been saved for a type.
        for (String type : new String[]{TYPE_MALE, TYPE_FEMALE}) {
            for (Saved s : JsonUtils.fromJson(PrefsUtil.getString(PREFS, type, "[]"), Saved[].class)) {
                addSaved(type, s);
            }
        }
        // Starts with the first male item (Original) in use, so currentItem is set before any tap.
        selectMaleItem(0);
    }

    private static NormalEffectItem normal(int title, int icon, String file, boolean vip, int tempo, int pitch) {
        return new NormalEffectItem(title, icon, file, vip, false, tempo, pitch);
    }

    private static void add(List<EffectItem> list, String type, EffectItem item) {
        item.setType(type);
        list.add(item);
    }

    private void addSaved(String type, Saved s) {
        (TYPE_MALE.equals(type) ? savedMale : savedFemale).add(s);
        // Restored effects get the default demo voice and are not VIP-locked.
        add(list(type), type, new NormalEffectItem(s.name, s.icon, ResourceText.getString(R.string.default_voice),
                false, false, s.tempo, s.pitch));
    }

    private List<EffectItem> list(String type) {
        return TYPE_MALE.equals(type) ? maleItems : femaleItems;
    }

    public List<EffectItem> getMaleItems() {
        return maleItems;
    }

    public List<EffectItem> getFemaleItems() {
        return femaleItems;
    }

    public List<EffectItem> getBackgroundItems() {
        return backgroundItems;
    }

    /** The on-device effects, for the free experience. */
    public List<NormalEffectItem> getEffectList() {
        List<NormalEffectItem> list = new ArrayList<>();
        // Male on-device effects come first, then female ones, saved effects included;
        // professional items are left out.
        for (EffectItem item : maleItems) if (item instanceof NormalEffectItem) list.add((NormalEffectItem) item);
        for (EffectItem item : femaleItems) if (item instanceof NormalEffectItem) list.add((NormalEffectItem) item);
        return list;
    }

    public EffectItem getMaleItem(int position) {
        return maleItems.get(position);
    }

    public EffectItem getFemaleItem(int position) {
        return femaleItems.get(position);
    }

    public void selectMaleItem(int position) {
        // An out-of-range position throws from List.get.
        select(maleItems.get(position));
    }

    public void selectFemaleItem(int position) {
        select(femaleItems.get(position));
    }

    private void select(EffectItem item) {
        // Passes pitch before tempo to match selectEffect's parameter order, although the
        // constructors take tempo before pitch.
        selectEffect(item.getName(), item.getIcon(), item.getPitch(), item.getTempo(), item.getBackgroundPath(), item.getType());
    }

    /** Makes a copy of the tapped effect the one in use; the sliders change the copy. */
    public void selectEffect(String name, int icon, int pitch, int tempo, String backgroundPath, String type) {
        // A fresh copy is made on each selection, so slider changes never alter the grid item; its
        // vip flag is false.
        currentItem = new NormalEffectItem(name, icon, backgroundPath, false, true, tempo, pitch);
        currentItem.setType(type);
    }

    public NormalEffectItem getCurrentItem() {
        return currentItem;
    }

    public String getBackgroundPath(int position) {
        return backgroundItems.get(position).getBackgroundPath();
    }

    public EffectItem getBackgroundItem(int position) {
        return backgroundItems.get(position);
    }

    /**
     * Changes pitch and tempo of the recording recordName, or with none yet, of the item's own
     * clip (the bundled demo voice).
     */
    public void processAudio(int pitch, int tempo, String recordName, NormalEffectItem item,
                             AudioProcesser.OnProcessCompletedListener listener) {
        // The source is the recording when one is named, otherwise the item's demo clip; the
        // output is named after the item.
        AudioProcesser processer = new AudioProcesser(source(recordName, item), item.getName());
        processer.setCompletedListener(listener);
        processer.processVoice(pitch, tempo);
    }

    /**
     * Sends the recording to the server, which applies the effect; the result is a local file.
     * The screen passes pitch and tempo 50, so the server's result is used as it comes.
     */
    public void processProfessionalAudio(int pitch, int tempo, String recordName, ProfessionalEffectItem item,
                                         TaskCallback<String> callback) {
        // For example, recording "rec1" with item id 102 gives "rec1_102", and with no recording
        // it gives "demo_102".
        String name = (recordName != null ? recordName : "demo") + "_" + item.getId();
        UploadTask task = new UploadTask(name, String.valueOf(item.getId()), source(recordName, item), true);
        // The callback is set before the task is queued on the shared executor.
        task.setCallback(callback);
        TaskExecutor.getInstance().execute(task);
    }

    private String source(String recordName, EffectItem item) {
        if (recordName != null) {
            // A named recording always takes priority over the item's own clip.
            return AudioFileManager.getRecodeFilePathWithExtension(recordName);
        }
        // An empty or null path falls back to the default voice, for example for the background
        // item with an empty file.
        String demo = item.getBackgroundPath() == null || item.getBackgroundPath().isEmpty()
                ? ResourceText.getString(R.string.default_voice) : item.getBackgroundPath();
        // The clip is looked up by name through FileUtil.getCacheFile using the application
        // context.
        return FileUtil.getCacheFile(context(), demo).getPath();
    }

    /** Asks for the microphone; a refusal reaches the view as Message type 1. */
    public void requestPermission(Activity activity, Message message) {
        // A grant and an error both produce no call to the view here.
        rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (!granted) {
                        message.type = 1;
                        view.handleMessage(message);
                    }
                }, e -> { });
    }

    /** The path a clip is renamed to before it is saved as a favourite; null when the name is not usable. */
    public String buildFavoritePath(String name) {
        String trimmed = name == null ? "" : name.trim();
        // Rejects names containing any of \ / : * ? " < > |, so "my/voice" is refused; a
        // whitespace-only name trims to empty and is refused as well.
        if (trimmed.isEmpty() || trimmed.matches(".*[\\\\/:*?\"<>|].*")) {
            view.showMessage(ResourceText.getString(R.string.toast_name_invalid));
            return null;
        }
        String fileName = trimmed + AudioFileManager.getDefAudioExtension();
        // Existence is checked at the favourites location, while the returned path is under the
        // process directory.
        if (FileUtil.exists(AudioFileManager.getFavoriteFilePath(fileName))) {
            view.showMessage(ResourceText.getString(R.string.toast_name_exists));
            return null;
        }
        return AudioFileManager.getProcessDir() + fileName;
    }

    public String getDefaultSaveName() {
        // Counts both saved lists, so with 2 male and 1 female effects saved the suggested number
        // is 4.
        return ResourceText.getFormattedString(R.string.voice_effects_default_save_name,
                savedMale.size() + savedFemale.size() + 1);
    }

    public boolean isNameAvailable(String name, String type) {
        // Only the grid for the given type is searched, and any type other than male searches the
        // female grid; names are compared exactly, case included.
        for (EffectItem item : list(type)) {
            if (item.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    /** Adds a copy of the effect to its grid and keeps it; the view reloads that grid (type 2 / 3). */
    public void saveEffect(NormalEffectItem item, Message message) {
        // Anything not tagged male, background included, is saved as female.
        String type = TYPE_MALE.equals(item.getType()) ? TYPE_MALE : TYPE_FEMALE;
        Saved s = new Saved();
        s.name = item.getName();
        s.icon = item.getIcon();
        s.tempo = item.getTempo();
        s.pitch = item.getPitch();
        addSaved(type, s);
        // Rewrites that type's whole saved list as a single JSON array.
        PrefsUtil.putString(PREFS, type, JsonUtils.toJson(TYPE_MALE.equals(type) ? savedMale : savedFemale));
        // The caller's Message object is reused, and its type is overwritten before it is
        // delivered.
        message.type = TYPE_MALE.equals(type) ? 2 : 3;
        view.handleMessage(message);
    }

    private static Context context() {
        return MainApplication.getInstance();
    }
}
