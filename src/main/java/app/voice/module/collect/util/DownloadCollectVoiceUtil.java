/*
 * Sends a type and voice id to the count endpoint through NetWork.requestWithToken and calls back
 * once the request ends.
 */
package app.voice.module.collect.util;

import android.content.Context;

import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.FinishCallback;

/**
 * Reports to the server that a voice was used (type 2: played from the float window).
 */
public class DownloadCollectVoiceUtil {

    public DownloadCollectVoiceUtil(Context context) {
    }

    public void updateCount(int type, int voiceId, FinishCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("voiceId", voiceId);
        } catch (JSONException e) {
            // The keys are fixed and the values are ints, so this only turns a library error into
            // an unchecked one instead of sending a partial body.
            throw new IllegalStateException(e);
        }
        NetWork.requestWithToken(NetWork.VOICE_COUNT, body.toString(), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // Success and failure both just finish, so a failed count is not reported to the
                // caller.
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFinish();
            }
        });
    }
}
