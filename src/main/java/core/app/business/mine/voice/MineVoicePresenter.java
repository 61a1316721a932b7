/*
 * Builds the voice list from the files in the favourites folder, newest modified first, and
 * removes a voice's file and list entry together on delete.
 */
package core.app.business.mine.voice;

import android.content.Context;

import com.mivivel.business.audio.AudioFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的声音: the voices saved in the favourites folder, newest first.
 */
public class MineVoicePresenter {

    private final ArrayList<Voice> voices = new ArrayList<>();

    public MineVoicePresenter(Context context) throws IOException {
        File[] files = new File(AudioFileManager.getFavoriteFilePath()).listFiles(File::isFile);
        // listFiles returns null when the folder is missing or unreadable, and that is turned into
        // an exception for the caller.
        if (files == null) {
            throw new IOException("cannot read " + AudioFileManager.getFavoriteFilePath());
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : files) {
            voices.add(new Voice(f.getName()));
        }
    }

    public ArrayList<Voice> getVoiceList() {
        return voices;
    }

    public String getVoicePath(Voice voice) {
        return AudioFileManager.getFavoriteFilePath(voice.getFileName());
    }

    /** Deletes the voice's file and drops it from the list. */
    public void deleteVoice(int position) {
        new File(getVoicePath(voices.get(position))).delete();
        // getVoiceList returns this same list, so an adapter holding it sees the removal; this
        // method does not notify it.
        voices.remove(position);
    }
}
