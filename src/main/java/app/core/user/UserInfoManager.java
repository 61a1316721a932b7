package app.core.user;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.util.PrefsUtil;

/**
 * The user and the server's flags, as the last user_info reply gave them (kept in prefs).
 * The user has VIP only while the server's recorded grant runs ("vip" and "vipDueTime").
 */
public class UserInfoManager {
    private static final String FILE = "user_info";
    private static final UserInfoManager instance = new UserInfoManager();
    private static boolean relaunch;

    public enum VipMode {MODE_FREE, MODE_ONLY_VIP, MODE_VIP_AND_AD, MODE_FREE_VIP_AND_AD}

    public static UserInfoManager getInstance() {
        return instance;
    }

    /** Keeps the data of a user_info reply; null logs out. */
    public void setUserInfo(String json) {
        JSONObject old = getUserInfo();
        JSONObject info = parse(json);
        // Screens read the business mode once when built, so a changed mode asks MainActivity to relaunch.
        if (old.length() > 0 && info.length() > 0
                && (mode(old) != mode(info) || old.optBoolean("reviewMode") != info.optBoolean("reviewMode"))) {
            relaunch = true;
        }
        PrefsUtil.putString(FILE, "info", info.length() == 0 ? null : info.toString());
    }

    /** The kept reply data; empty when logged out. */
    public JSONObject getUserInfo() {
        return parse(PrefsUtil.getString(FILE, "info", null));
    }

    public VipMode getVipMode() {
        return mode(getUserInfo());
    }

    /** Has an active VIP. */
    public boolean isVip() {
        JSONObject info = getUserInfo();
        return info.optBoolean("vip") && info.optLong("vipDueTime") > System.currentTimeMillis();
    }

    /** A member of the dub program, which is not VIP: members reach their dub page through the mine tab. */
    public boolean isMember() {
        return getUserInfo().optBoolean("member");
    }

    /** The server locks the effect module for users without VIP. */
    public boolean isEffectLocked() {
        return getUserInfo().optBoolean("effectLocked") && !isVip();
    }

    /** Had VIP and it has run out. */
    public boolean isVipExpired() {
        JSONObject info = getUserInfo();
        return info.optBoolean("vipExpired") || (info.optBoolean("vip") && !isVip());
    }

    /** 1 = restricted sharing and the 12-hour unlock. */
    public int getUserType() {
        return getUserInfo().optInt("userType");
    }

    public String getUserId() {
        return text("userId");
    }

    /** Holds a token from the server. */
    public boolean isLoggedIn() {
        return text("token") != null;
    }

    public boolean isRealTimeEnabled() {
        return getUserInfo().optBoolean("realTimeEnabled");
    }

    public boolean isReviewMode() {
        return getUserInfo().optBoolean("reviewMode");
    }

    public boolean isDubDisabled() {
        return getUserInfo().optBoolean("dubDisabled");
    }

    public String getTutorialVideoUrl() {
        return text("tutorialVideoUrl");
    }

    /** null when the server gave none. */
    public String getStoreUrl() {
        return text("storeUrl");
    }

    /** True once after a user_info reply changed the business mode. */
    public static boolean shouldRelaunch() {
        boolean r = relaunch;
        relaunch = false;
        return r;
    }

    public static boolean isPromoEligible() {
        return instance.getUserInfo().optBoolean("promoEligible");
    }

    public boolean shouldShowPayRetry() {
        return getUserInfo().optBoolean("payRetry");
    }

    /** In seconds. */
    public long getBenefitsPlusDuration() {
        return getUserInfo().optLong("benefitsPlusDuration");
    }

    /** In seconds. */
    public long getDiscountDuration() {
        return getUserInfo().optLong("discountDuration");
    }

    public boolean isYearCardAvailable() {
        return getUserInfo().optBoolean("yearCardAvailable");
    }

    /** A text field of the kept reply; null when it is absent, null or empty. */
    public String text(String key) {
        JSONObject info = getUserInfo();
        String value = info.isNull(key) ? "" : info.optString(key);
        return value.isEmpty() ? null : value;
    }

    private static VipMode mode(JSONObject info) {
        for (VipMode mode : VipMode.values()) {
            if (mode.name().equals(info.optString("vipMode"))) return mode;
        }
        return VipMode.MODE_FREE;
    }

    private static JSONObject parse(String json) {
        try {
            return json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
