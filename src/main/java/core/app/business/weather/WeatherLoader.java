/*
 * Asks the server for the current weather and hands the caller either an icon address and a
 * summary or an exception. Each start call makes a new request.
 */
package core.app.business.weather;

import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import org.json.JSONObject;

/**
 * Fetches the current weather (an icon address and a one-line summary) from the app's server.
 */
public class WeatherLoader {
    private final Callback callback;

    public WeatherLoader(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        NetWork.request(NetWork.WEATHER, "{}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                try {
                    // A nonzero error code becomes an exception carrying the server message, so it
                    // reaches onFailure through the same catch as bad JSON.
                    if (item.getError() != 0) throw new Exception(item.getMessage());
                    JSONObject weather = new JSONObject(item.getData());
                    // getString throws when "icon" or "summary" is missing, so partial data is
                    // reported as a failure and is never passed on.
                    callback.onSuccess(weather.getString("icon"), weather.getString("summary"));
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public interface Callback {
        void onSuccess(String iconUrl, String summary);

        void onFailure(Exception e);
    }
}
