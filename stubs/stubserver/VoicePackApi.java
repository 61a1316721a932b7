// Stand-in for the app's backend: the voice-package catalogue of data/voicepacks.json (categories,
// packages, voices), search, likes per package and user, and infringement reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class VoicePackApi {

    static void register(Api api) {
        api.on("api/voice_category", c -> api.data("voicepacks.json").getAsJsonArray("categories"));
        api.on("api/category_package", c -> packages(api, c, p -> p.get("cid").getAsInt() == c.body.get("cid").getAsInt()));
        api.on("api/search_voice", c -> {
            String keyword = c.str("keyword", "").trim().toLowerCase(Locale.ROOT);
            return packages(api, c, p -> !keyword.isEmpty() && (p.get("title").getAsString() + " " + p.get("packageAuthor").getAsString()
                    + " " + p.get("keywords").getAsString()).toLowerCase(Locale.ROOT).contains(keyword));
        });
        api.on("api/package", c -> voices(api, c));
        api.on("api/package_appreciate_status", c -> {
            JsonObject status = new JsonObject();
            status.addProperty("live", likes(api, c.body.get("cid").getAsInt()).contains(c.user().get("userId")) ? 1 : 0);
            return status;
        });
        api.on("api/package_appreciate", c -> {
            JsonElement user = c.user().get("userId");
            JsonArray likes = likes(api, c.body.get("event_data").getAsInt());
            if (c.body.get("type").getAsInt() != 1) throw new Api.ApiError(-1, "unknown type");
            if (likes.contains(user)) throw new Api.ApiError(-1, "已经点过赞了");
            likes.add(user);
            return "";
        });
        api.on("api/user_infringe", c -> AppApi.report(api, c, "infringe"));
    }

    /** User ids that liked the package. */
    static JsonArray likes(Api api, int packageId) {
        return api.store.list("likes", String.valueOf(packageId));
    }

    /** One page (pi, 0-based) of the matching packages: {"list": [...], "lid": id of its last item}. */
    static JsonObject packages(Api api, Api.Call c, Predicate<JsonObject> filter) throws Api.ApiError {
        JsonObject data = api.data("voicepacks.json");
        String files = data.get("files").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            if (filter.test(p)) found.add(p);
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : page(found, c, data.get("pageSize").getAsInt())) {
            JsonObject item = new JsonObject();
            item.add("id", p.get("id"));
            item.add("title", p.get("title"));
            item.add("packageAuthor", p.get("packageAuthor"));
            item.addProperty("packageCount", voicesOf(data, p.get("id").getAsInt()).size());
            item.addProperty("iconURL", files + p.get("icon").getAsString());
            item.addProperty("isUnlocked", p.get("free").getAsBoolean());
            list.add(item);
        }
        return reply(list);
    }

    /** One page of a package's voices ("cid" is the package id). */
    static JsonObject voices(Api api, Api.Call c) throws Api.ApiError {
        JsonObject data = api.data("voicepacks.json");
        String files = data.get("files").getAsString();
        JsonArray list = new JsonArray();
        for (JsonObject v : page(voicesOf(data, c.body.get("cid").getAsInt()), c, data.get("voicePageSize").getAsInt())) {
            JsonObject item = new JsonObject();
            item.add("id", v.get("id"));
            item.add("title", v.get("title"));
            item.addProperty("url", files + v.get("file").getAsString());
            item.add("playTime", v.get("playTime"));
            list.add(item);
        }
        return reply(list);
    }

    static List<JsonObject> voicesOf(JsonObject data, int packageId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("voices")) {
            if (e.getAsJsonObject().get("pid").getAsInt() == packageId) found.add(e.getAsJsonObject());
        }
        return found;
    }

    static List<JsonObject> page(List<JsonObject> all, Api.Call c, int size) {
        int pi = c.body.has("pi") ? c.body.get("pi").getAsInt() : 0;
        int from = Math.min(all.size(), Math.max(0, pi) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static JsonObject reply(JsonArray list) {
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("lid", list.size() == 0 ? 0 : list.get(list.size() - 1).getAsJsonObject().get("id").getAsLong());
        return page;
    }
}
