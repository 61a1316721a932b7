package app.core.common.account;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.base.FinishCallback;
import app.core.config.cache.ConfigCache;
import app.core.user.UserInfoManager;
import app.core.util.PrefsUtil;

/**
 * Login, session and identity of the user the server gave (UserInfoManager keeps it).
 */
public class AccountHelper {
    private static final String FILE = "account";
    private static volatile boolean appRunning = true;

    /** True until markLaunched, i.e. on the first start after install. */
    public static boolean isFirstLaunch() {
        return PrefsUtil.getInt(FILE, "launched", 0) == 0;
    }

    public static void markLaunched() {
        PrefsUtil.putInt(FILE, "launched", 1);
    }

    /** Drops the config cached by the last run; the splash fetches a new one. */
    public static void clearCache() {
        ConfigCache.save(null);
    }

    /** Forgets the user and its token (the reaction to "401"). */
    public static void logout(FinishCallback cb) {
        UserInfoManager.getInstance().setUserInfo(null);
        if (cb != null) cb.onFinish();
    }

    public static boolean isLogin() {
        return UserInfoManager.getInstance().isLoggedIn();
    }

    public static boolean isVip() {
        return UserInfoManager.getInstance().isVip();
    }

    public static String getUserId() {
        return UserInfoManager.getInstance().getUserId();
    }

    public static String getUserName() {
        return UserInfoManager.getInstance().text("userName");
    }

    /** VIP end in epoch ms, 0 when never granted. */
    public static long getVipDueTime() {
        return UserInfoManager.getInstance().getUserInfo().optLong("vipDueTime");
    }

    public static String getVipExpireDate() {
        long due = getVipDueTime();
        return due == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(due);
    }

    public static void setAppRunning(boolean running) {
        appRunning = running;
    }

    public static String getAuthType() {
        return "Bearer";
    }

    public static String getToken() {
        return UserInfoManager.getInstance().text("token");
    }

    public static String getSecretKey() {
        return UserInfoManager.getInstance().text("secretKey");
    }

    /** Ids of the voice packages the server unlocked for this user. */
    public static Set<String> getUnlockedIds() {
        Set<String> ids = new HashSet<>();
        JSONArray list = UserInfoManager.getInstance().getUserInfo().optJSONArray("unlockedIds");
        for (int i = 0; list != null && i < list.length(); i++) ids.add(list.optString(i));
        return ids;
    }

    /** A VIP may use real-time voice change. */
    public static boolean isRealTimeEnabled() {
        return isVip();
    }
}
