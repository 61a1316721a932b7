/*
 * Sends the clip at inputPath, Base64-encoded with the effect id, to the professional-effect
 * endpoint. It then writes the returned audio to the recording path for recordFileName and posts
 * that path. The outcome is posted from the request callback, not from execute itself.
 */
package app.voice.module.upload;

import android.util.Base64;

import com.mivivel.base.BaseItem;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.net.NetWork;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.core.util.FileUtil;

/**
 * 专业音效: uploads a clip to the server, which applies the effect effectId. The processed clip
 * is saved as the recording recordFileName (recode/recordFileName.wav) and its path is the result.
 */
public class UploadTask extends TaskStatus<String> {

    private final String recordFileName;
    private final String effectId;
    private final String inputPath;
    private final boolean keepInput;

    /** keepInput false deletes the uploaded clip afterwards (a temporary file). */
    public UploadTask(String recordFileName, String effectId, String inputPath, boolean keepInput) {
        this.recordFileName = recordFileName;
        this.effectId = effectId;
        this.inputPath = inputPath;
        this.keepInput = keepInput;
    }

    @Override
    public void execute() throws Exception {
        JSONObject body = new JSONObject();
        body.put("effectId", effectId);
        // The whole file is read into memory and encoded with NO_WRAP, so the JSON string has no
        // line breaks.
        body.put("audio", Base64.encodeToString(FileUtil.readBytes(new File(inputPath)), Base64.NO_WRAP));
        NetWork.requestWithToken(NetWork.PROFESSIONAL_EFFECT, body.toString(), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                try {
                    // A non-zero error code fails the task with the server's message.
                    if (item.getError() != 0) {
                        throw new Exception(item.getMessage());
                    }
                    String path = AudioFileManager.getRecodeFilePathWithExtension(recordFileName);
                    try (OutputStream out = new FileOutputStream(path)) {
                        // The response data is itself JSON; its "audio" field is Base64-decoded
                        // into the output file.
                        out.write(Base64.decode(new JSONObject(item.getData()).getString("audio"), Base64.DEFAULT));
                    }
                    // The input is deleted only after the output is written, so on any failure it
                    // stays.
                    if (!keepInput) {
                        new File(inputPath).delete();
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
