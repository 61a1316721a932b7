package core.app.business.account;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.core.common.account.AccountHelper;
import app.core.user.UserInfoManager;
import app.core.util.PrefsUtil;

/**
 * VIP gates of the account: what a user without VIP may not do, and the ad trial of one effect.
 */
public class AccountManager {
    private static final String FILE = "account";
    private static final AccountManager instance = new AccountManager();
    // effects unlocked by a watched ad, for this run
    private final Set<String> rewarded = new HashSet<>();

    public static AccountManager getInstance() {
        return instance;
    }

    /** True when the user has no active VIP (the free tier). */
    public boolean needsVip() {
        return !AccountHelper.isVip();
    }

    public boolean isUnlocked(String effectTitle) {
        synchronized (rewarded) {
            return rewarded.contains(effectTitle);
        }
    }

    public void setRewardVerified(String effectTitle, boolean verified) {
        synchronized (rewarded) {
            if (verified) rewarded.add(effectTitle);
            else rewarded.remove(effectTitle);
        }
    }

    /** The new-user guide is for users without VIP. */
    public boolean shouldShowWelcome() {
        return needsVip();
    }

    /** The daily free-VIP offer pops up once a day. */
    public boolean isDailyVipEligible() {
        return !today().equals(PrefsUtil.getString(FILE, "daily_vip_shown", ""));
    }

    public void markDailyVipShown() {
        PrefsUtil.putString(FILE, "daily_vip_shown", today());
    }

    /** The server still has today's free VIP for this user. */
    public boolean canReceiveDailyVip() {
        return UserInfoManager.getInstance().getUserInfo().optBoolean("dailyVipAvailable");
    }

    public void markPayAheadShown() {
        PrefsUtil.recordPayAheadShown();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
