/*
 * Sends the text, effect id and source to the text-to-speech endpoint, decodes the base64 audio
 * field of the reply's data and writes it to a new file whose path is posted as the result.
 * Failures after the request is sent, whether an error code, a missing or bad audio field, a write
 * error or a network failure, end in postFailed.
 */
package app.core.business.synthesize;

import android.util.Base64;

import com.mivivel.base.BaseItem;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.net.NetWork;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 文字转语音: the server reads the text aloud with the voice of effect effectId. The result is the
 * local WAV file (16 kHz mono 16-bit) in the speech folder.
 */
public class SynthesizeTask extends TaskStatus<String> {

    private final String source;
    private final String effectId;
    private final String text;

    /** source: TextToVoicePresenter's professional or normal source. The caller's flag is unused. */
    public SynthesizeTask(String source, String effectId, String text, boolean flag) {
        this.source = source;
        this.effectId = effectId;
        this.text = text;
    }

    @Override
    public void execute() throws Exception {
        JSONObject body = new JSONObject();
        body.put("source", source);
        body.put("effectId", effectId);
        body.put("text", text);
        NetWork.requestWithToken(NetWork.TEXT_TO_SPEECH, body.toString(), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                try {
                    if (item.getError() != 0) {
                        // A non-zero error code becomes an exception carrying the server's
                        // message, so it reaches postFailed through the same catch.
                        throw new Exception(item.getMessage());
                    }
                    // The tts_ prefix is what TextToVoicePresenter.release matches when it deletes
                    // clips; the millisecond stamp names each clip.
                    String path = AudioFileManager.getSpeechFilePath() + "/tts_" + System.currentTimeMillis()
                            + AudioFileManager.getDefAudioExtension();
                    // try-with-resources closes the stream even when the write throws.
                    try (OutputStream out = new FileOutputStream(path)) {
                        out.write(Base64.decode(new JSONObject(item.getData()).getString("audio"), Base64.DEFAULT));
                    }
                    postSuccess(path);
                } catch (Exception e) {
                    postFailed(e);
                }
            }

            @Override
            public void onFailed(Exception e) {
                postFailed(e);
            }
        });
    }
}
