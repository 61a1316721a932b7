// Stand-in for the app's backend: the real-time launcher's app check (blacklist), the activation
// code request (a licence check: this server holds no codes and always refuses) and the count of
// voices played from the float window.
package stubserver;

import com.google.gson.JsonObject;

public class RealtimeApi {

    static void register(Api api) {
        api.on("api/blacklist", c -> blacklist(api, c));
        api.on("api/activate_code", c -> {
            throw new Api.ApiError(-1, "没有可用的激活码");
        });
        api.on("api/voice_count", c -> voiceCount(api, c));
    }

    /**
     * The verdict of data/blacklist.json for the request's "apppackagename": its "level" (0 when
     * the package is not listed) and "content"; when its "appversionname" is older than the
     * listed "version", also the version, title and store address of the update.
     */
    static Object blacklist(Api api, Api.Call c) throws Api.ApiError {
        JsonObject listed = api.data("blacklist.json").getAsJsonObject("apps").getAsJsonObject(c.str("apppackagename", ""));
        JsonObject verdict = new JsonObject();
        verdict.addProperty("level", listed == null ? 0 : listed.get("level").getAsInt());
        verdict.addProperty("content", listed == null ? "" : listed.get("content").getAsString());
        String version = c.str("appversionname", "");
        if (listed != null && listed.has("version") && !version.isEmpty()
                && AppApi.compare(version, listed.get("version").getAsString()) < 0) {
            for (String key : new String[]{"version", "title", "storeUrl"}) verdict.add(key, listed.get(key));
            c.message = listed.get("updateMessage").getAsString();
        }
        return verdict;
    }

    /** Counts one use of a voice by kind ("type"); returns that voice's new count. */
    static Object voiceCount(Api api, Api.Call c) throws Api.ApiError {
        c.userIfAny();
        String key = c.str("voiceId", "") + ":" + c.str("type", "");
        JsonObject counts = api.store.map("voiceCounts");
        long count = counts.has(key) ? counts.get(key).getAsLong() + 1 : 1;
        counts.addProperty(key, count);
        return count;
    }
}
