/*
 * Posts {"type": type} to the activation-code endpoint with the user's token. It calls
 * onUiNeedRefresh only when the reply's error is 0. Other errors and network failures end with no
 * call, so a listener must not wait for one.
 */
package app.core.feature.activation.request;

import android.content.Context;

import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether the user holds an activated code of the given type; the listener hears
 * only of a granted code.
 */
public class ActivateCodeRequester {
    private final Context context;

    public ActivateCodeRequester(Context context) {
        this.context = context;
    }

    public void request(int type, Listener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
        } catch (JSONException e) {
            // put with a non-null key and an int value can't fail, so the checked exception is
            // rethrown unchecked rather than handled.
            throw new IllegalStateException(e);
        }
        NetWork.requestWithToken(NetWork.ACTIVATE_CODE, body.toString(), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                if (item.getError() == 0) {
                    listener.onUiNeedRefresh();
                }
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    public interface Listener {
        void onUiNeedRefresh();
    }
}
