// Stand-in for the app's backend: VIP plans and pay modes, payment orders (created, never paid),
// the user's messages, and sign-in / sign-out of the user kept for a device.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class VipApi {

    static void register(Api api) {
        api.on("api/purchase_vip_items", c -> plans(api, c));
        api.on("api/payment_info", c -> order(api, c));
        api.on("api/mine_news", c -> api.data("news.json").getAsJsonArray("news"));
        api.on("api/login", c -> {
            String deviceId = c.str("deviceId", "");
            if (deviceId.isEmpty()) throw new Api.ApiError(-1, "deviceId required");
            return api.users.info(api.users.forDevice(deviceId), api.data("userinfo.json"), api.data("voicepacks.json"));
        });
        api.on("api/logout", c -> {
            // a new token: the old one is refused from now on
            c.user().addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            return "";
        });
    }

    /** The plans of the request's "configPackage" (normal when unknown) and the pay modes. */
    static Object plans(Api api, Api.Call c) throws Api.ApiError {
        JsonObject data = api.data("vip_plans.json");
        JsonObject packages = data.getAsJsonObject("packages");
        JsonArray items = packages.getAsJsonArray(c.str("configPackage", ""));
        JsonObject reply = new JsonObject();
        reply.add("items", items != null ? items : packages.getAsJsonArray("normal_config_package"));
        reply.add("payments", data.get("payments"));
        return reply;
    }

    /**
     * Body {"ty": 1 Alipay / 0 WeChat, "id": plan id}: records an unpaid order for the caller and
     * answers what the pay SDK needs to start paying it. Nothing here ever marks an order paid.
     */
    static Object order(Api api, Api.Call c) throws Api.ApiError {
        JsonObject user = c.user();
        JsonObject data = api.data("vip_plans.json");
        JsonObject plan = null;
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("packages").entrySet()) {
            for (JsonElement p : e.getValue().getAsJsonArray()) {
                if (p.getAsJsonObject().get("id").getAsString().equals(c.str("id", ""))) plan = p.getAsJsonObject();
            }
        }
        if (plan == null) throw new Api.ApiError(-1, "no such plan");
        int ty = Integer.parseInt(c.str("ty", "-1"));
        if (ty != 0 && ty != 1) throw new Api.ApiError(-1, "no such pay mode");
        String orderId = String.valueOf(api.store.nextId("order", 100000001));
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userId", user.get("userId").getAsString());
        order.addProperty("planId", plan.get("id").getAsInt());
        order.addProperty("price", plan.get("price").getAsString());
        order.addProperty("payMode", ty);
        order.addProperty("status", "unpaid");
        order.addProperty("time", System.currentTimeMillis());
        api.store.list("orders").add(order);
        if (ty == 1) {
            String app = data.getAsJsonObject("alipay").get("app_id").getAsString();
            JsonObject reply = new JsonObject();
            reply.addProperty("body", "app_id=" + app + "&method=alipay.trade.app.pay&out_trade_no=" + orderId
                    + "&total_amount=" + plan.get("price").getAsString()
                    + "&subject=" + URLEncoder.encode(plan.get("name").getAsString(), StandardCharsets.UTF_8));
            return reply;
        }
        JsonObject wx = data.getAsJsonObject("wechat");
        Map<String, String> req = new TreeMap<>();
        req.put("appid", wx.get("appid").getAsString());
        req.put("partnerid", wx.get("partnerid").getAsString());
        req.put("prepayid", "wx" + orderId);
        req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        text.append("key=").append(wx.get("key").getAsString());
        JsonObject reply = new JsonObject();
        req.forEach(reply::addProperty);
        reply.addProperty("sign", md5(text.toString()).toUpperCase());
        return reply;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
