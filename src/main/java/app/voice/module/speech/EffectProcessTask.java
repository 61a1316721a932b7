package app.voice.module.speech;

import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.PcmWav;

import java.util.Arrays;

import app.core.util.AudioDecoder;
import app.core.util.FileUtil;
import support.helper.android.util.MainThreadUtils;

/**
 * Prepares a recording for a server effect: cuts the silence at both ends into a file in the
 * process folder. A recording with no sound gives "" as the output path.
 */
public class EffectProcessTask {

    public interface ProcessCallback {
        void onSuccess(String outputPath);

        void onFailed(Exception e);
    }

    private static final int SILENCE = 500;

    private final String recordingPath;
    private final ProcessCallback callback;

    public EffectProcessTask(String recordingPath, ProcessCallback callback) {
        this.recordingPath = recordingPath;
        this.callback = callback;
    }

    /** Runs on its own thread; the callback runs on the main thread. */
    public void start() {
        new Thread(() -> {
            try {
                short[] s = PcmWav.toShorts(AudioDecoder.decodeWav(recordingPath));
                int from = 0, to = s.length;
                while (from < to && Math.abs(s[from]) < SILENCE) from++;
                while (to > from && Math.abs(s[to - 1]) < SILENCE) to--;
                String out = "";
                if (from < to) {
                    out = AudioFileManager.getProcessDir() + FileUtil.getFileBaseName(recordingPath) + "_trim"
                            + AudioFileManager.getDefAudioExtension();
                    PcmWav.write(out, Arrays.copyOfRange(s, from, to));
                }
                String result = out;
                MainThreadUtils.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                MainThreadUtils.post(() -> callback.onFailed(e));
            }
        }).start();
    }
}
