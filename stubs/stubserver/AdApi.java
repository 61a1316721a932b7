// Stand-in for the app's backend: the free VIP that watching reward ads earns.
package stubserver;

import com.google.gson.JsonObject;

public class AdApi {

    static final long REWARD_VIP_MILLIS = 24L * 60 * 60 * 1000;

    static void register(Api api) {
        // records a day of VIP for the token's user and answers its user info
        api.on("api/reward_vip", c -> {
            JsonObject user = c.user();
            api.users.grant(user, REWARD_VIP_MILLIS, "reward_ad");
            return api.users.info(user, api.data("userinfo.json"), api.data("voicepacks.json"));
        });
    }
}
