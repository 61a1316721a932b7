/*
 * Reads the maximum volume of the music stream and sets its current volume through the system
 * AudioManager, fetched from the application context on each call.
 */
package app.core.util;

import android.content.Context;
import android.media.AudioManager;

import com.mivivel.MainApplication;

/**
 * The media (music stream) volume.
 */
public class VolumeUtil {

    private static AudioManager audioManager() {
        return (AudioManager) MainApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getMaxVolume() {
        return audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /** flags are AudioManager's FLAG_*. */
    public static void setVolume(int volume, int flags) {
        // volume is given in the stream's own steps, from 0 to getMaxVolume(), not as a
        // percentage.
        audioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
    }
}
