// Stand-in for the app's backend: users (one per deviceId, each with a token) and the VIP grants
// recorded for them. A user has VIP only while a recorded grant runs.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class Users {

    private final JsonStore store;

    public Users(JsonStore store) {
        this.store = store;
    }

    public JsonObject byToken(String token) {
        for (Map.Entry<String, JsonElement> e : store.map("users").entrySet()) {
            JsonObject u = e.getValue().getAsJsonObject();
            if (token.equals(u.get("token").getAsString())) return u;
        }
        return null;
    }

    /** The device's user, created with a new token on first sight. */
    public JsonObject forDevice(String deviceId) {
        JsonObject users = store.map("users");
        JsonObject u = users.getAsJsonObject(deviceId);
        if (u == null) {
            long id = store.nextId("user", 10001);
            u = new JsonObject();
            u.addProperty("userId", String.valueOf(id));
            u.addProperty("userName", "用户" + id);
            u.addProperty("deviceId", deviceId);
            u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            u.addProperty("secretKey", UUID.randomUUID().toString().replace("-", ""));
            u.addProperty("createTime", System.currentTimeMillis());
            users.add(deviceId, u);
        }
        return u;
    }

    /** Records a VIP grant of the given length, from now or from the end of the running one. */
    public void grant(JsonObject user, long millis, String source) {
        long now = System.currentTimeMillis(), from = Math.max(now, vipDueTime(user));
        JsonObject g = new JsonObject();
        g.addProperty("from", from);
        g.addProperty("until", from + millis);
        g.addProperty("source", source);
        g.addProperty("time", now);
        store.list("grants", user.get("userId").getAsString()).add(g);
    }

    /** End of the last grant in epoch ms, 0 when none was recorded. */
    public long vipDueTime(JsonObject user) {
        long due = 0;
        for (JsonElement g : grants(user)) due = Math.max(due, g.getAsJsonObject().get("until").getAsLong());
        return due;
    }

    /** Whether a grant from this source was recorded for the user today (local date). */
    public boolean grantedToday(JsonObject user, String source) {
        for (JsonElement e : grants(user)) {
            JsonObject g = e.getAsJsonObject();
            LocalDate day = Instant.ofEpochMilli(g.get("time").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            if (source.equals(g.get("source").getAsString()) && day.equals(LocalDate.now())) return true;
        }
        return false;
    }

    public boolean isVip(JsonObject user) {
        return user != null && vipDueTime(user) > System.currentTimeMillis();
    }

    private JsonArray grants(JsonObject user) {
        JsonArray grants = store.map("grants").getAsJsonArray(user.get("userId").getAsString());
        return grants == null ? new JsonArray() : grants;
    }

    /** The user info reply: the server's settings (data/userinfo.json) plus this user's facts. */
    public JsonObject info(JsonObject user, JsonObject settings, JsonObject catalogue) {
        JsonObject info = settings.deepCopy();
        for (String key : new String[]{"userId", "userName", "deviceId", "token", "secretKey"}) info.add(key, user.get(key));
        long due = vipDueTime(user);
        info.addProperty("vip", isVip(user));
        info.addProperty("vipDueTime", due);
        info.addProperty("vipExpireDate", due == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(due)));
        info.addProperty("vipExpired", due != 0 && !isVip(user));
        info.addProperty("dailyVipAvailable", !grantedToday(user, "reward_ad"));
        // the packages the catalogue makes free, then those the user unlocked
        JsonArray unlocked = new JsonArray();
        for (JsonElement p : catalogue.getAsJsonArray("packages")) {
            if (p.getAsJsonObject().get("free").getAsBoolean()) unlocked.add(p.getAsJsonObject().get("id").getAsString());
        }
        JsonArray kept = store.map("unlocks").getAsJsonArray(user.get("userId").getAsString());
        if (kept != null) unlocked.addAll(kept);
        info.add("unlockedIds", unlocked);
        return info;
    }

    static void register(Api api) {
        // body {"deviceId": ...}; without one, the token's user
        api.on("api/user_info", c -> {
            String deviceId = c.str("deviceId", "");
            JsonObject user = deviceId.isEmpty() ? c.user() : api.users.forDevice(deviceId);
            return api.users.info(user, api.data("userinfo.json"), api.data("voicepacks.json"));
        });
    }
}
