/*
 * Runs the mix in a single pass and writes only the last buffer the listener received, as a headed
 * WAV. The result is read as soon as mixAudios returns, so only callbacks delivered before then
 * count. A reported error code, or no buffer at all, fails the task with an IOException before any
 * file is written, and postSuccess is not called.
 */
package com.mivivel.business.audio;

import com.jyvoice.elite.R;
import com.mivivel.common.task.TaskStatus;

import java.io.IOException;

import app.core.resource.ResourceText;

/**
 * 混音任务: mixes a clip with a background sound through AudioMixer and writes the mix as
 * outputPathWithoutExt + ".wav", as long as the clip. The result is that file's path.
 */
public class AudioMixTask extends TaskStatus<String> {

    private final String outputPath;
    private final String inputAudioPath;
    private final String backgroundAudioPath;

    public AudioMixTask(String outputPathWithoutExt, String inputAudioPath, String backgroundAudioPath) {
        // The extension comes from AudioFileManager, so outputPath is the complete file name from
        // here on.
        this.outputPath = outputPathWithoutExt + AudioFileManager.getDefAudioExtension();
        this.inputAudioPath = inputAudioPath;
        this.backgroundAudioPath = backgroundAudioPath;
    }

    @Override
    public void execute() throws Exception {
        // One-element arrays let the anonymous listener store values that this method reads after
        // the call, because captured locals must be effectively final.
        final byte[][] mixed = new byte[1][];
        final int[] error = {0};
        AudioMixer mixer = AudioMixer.createAudioMixer();
        mixer.setOnAudioMixListener(new AudioMixer.OnAudioMixListener() {
            @Override
            public void onMixing(byte[] audio) {
                // Each onMixing call replaces the previous buffer; only the last one is kept.
                mixed[0] = audio;
            }

            @Override
            public void onMixComplete() {
            }

            @Override
            public void onMixError(int code) {
                error[0] = code;
            }
        });
        mixer.mixAudios(new String[]{inputAudioPath, backgroundAudioPath});
        if (error[0] != 0 || mixed[0] == null) {
            throw new IOException(ResourceText.getString(error[0] == AudioMixer.MIX_ERROR_FILE_NOT_EXISTENCE
                    ? error[0] : R.string.voice_effects_mix_fail));
        }
        // PcmWav.write puts a 16 kHz mono 16-bit header in front of the mixed bytes.
        PcmWav.write(outputPath, mixed[0]);
        postSuccess(outputPath);
    }
}
