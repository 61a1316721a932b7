// Stand-in for the app's backend: app-wide endpoints (config, update check, pay error reports).
package stubserver;

import com.google.gson.JsonObject;

public class AppApi {

    static void register(Api api) {
        api.on("api/config", c -> config(api, c));
        api.on("api/check_update", c -> checkUpdate(api, c));
        api.on("api/pay_error", c -> report(api, c, "pay_error"));
        api.on("api/weather", c -> api.data("weather.json"));
    }

    /** data/config.json plus "vip" of the caller (false without a token). */
    static Object config(Api api, Api.Call c) throws Api.ApiError {
        JsonObject config = api.data("config.json");
        config.addProperty("vip", api.users.isVip(c.userIfAny()));
        return config;
    }

    /**
     * The release of data/update.json for the request's "type", when it is newer than the request's
     * "version" (a request without a version gets the release), with its "storeUrl". No update: data null.
     */
    static Object checkUpdate(Api api, Api.Call c) throws Api.ApiError {
        JsonObject update = api.data("update.json");
        JsonObject release = update.getAsJsonObject("releases").getAsJsonObject(c.str("type", ""));
        String version = c.str("version", "");
        if (release == null || (!version.isEmpty() && compare(version, release.get("version").getAsString()) >= 0)) {
            c.message = update.get("latestMessage").getAsString();
            return null;
        }
        c.message = release.get("message").getAsString();
        return release;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
                    i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** Keeps the request body as a report of the given kind, with the caller's user id if any. */
    static Object report(Api api, Api.Call c, String kind) throws Api.ApiError {
        JsonObject user = c.userIfAny();
        JsonObject r = c.body.deepCopy();
        r.addProperty("kind", kind);
        r.addProperty("userId", user == null ? "" : user.get("userId").getAsString());
        r.addProperty("time", System.currentTimeMillis());
        api.store.list("reports").add(r);
        return "";
    }
}
