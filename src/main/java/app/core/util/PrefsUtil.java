/*
 * Keeps small values in SharedPreferences, either in a file the caller names or in the "settings"
 * file that holds the app's flags, the delay and the long values. Each call looks the file up
 * again with MODE_PRIVATE, so no handle is cached and every caller reads and writes the same
 * store. Every write uses apply(), which updates the in-memory values at once and writes to disk
 * in the background, so a read right after a write already sees the new value.
 */
package app.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.MainApplication;

/**
 * SharedPreferences: values in a named file, and the app's flags (file "settings").
 */
public class PrefsUtil {
    /**
     * The one file behind the flags, the delay and the long values, including those read through a
     * passed-in context.
     */
    private static final String SETTINGS = "settings";

    private static SharedPreferences prefs(String file) {
        return MainApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * def comes back only when the key was never written, which is why each getter below picks its
     * own default.
     */
    private static boolean flag(String key, boolean def) {
        return prefs(SETTINGS).getBoolean(key, def);
    }

    private static void setFlag(String key, boolean value) {
        prefs(SETTINGS).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String file, String key, int def) {
        return prefs(file).getInt(key, def);
    }

    public static void putInt(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).apply();
    }

    public static String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    /** A null value removes the key. */
    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    /** 0 when absent. */
    public static long getLong(Context context, String key) {
        // Uses the given context rather than the application, but the same "settings" file, so
        // these values sit beside the flags. A key that was never stored reads as 0.
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static boolean isNewUser() {
        // Defaults to true, so a fresh install counts as new until clearNewUser stores false.
        return flag("new_user", true);
    }

    public static void clearNewUser() {
        setFlag("new_user", false);
    }

    /** Privacy agreement accepted. */
    public static boolean isAgreed() {
        return flag("agreed", false);
    }

    /** Written by the agreement dialog. */
    public static void setAgreed(boolean agreed) {
        setFlag("agreed", agreed);
    }

    /** The pay-first page is offered until it has been shown once. */
    public static boolean isPayAheadEnabled() {
        // The stored flag is inverted. With no key it reads false and the page is offered; after
        // recordPayAheadShown it reads true and this returns false.
        return !flag("pay_ahead_shown", false);
    }

    public static void recordPayAheadShown() {
        setFlag("pay_ahead_shown", true);
    }

    public static boolean isFloatWindowOn() {
        return flag("float_window_on", false);
    }

    public static void setFloatWindowOn(boolean on) {
        setFlag("float_window_on", on);
    }

    /** Playback delay in seconds, 0 = none. */
    public static int getDelayTime() {
        // An unset value reads 0, which means no delay.
        return prefs(SETTINGS).getInt("delay_time", 0);
    }

    /** Written by the delay dialog. */
    public static void setDelayTime(int seconds) {
        prefs(SETTINGS).edit().putInt("delay_time", seconds).apply();
    }

    public static boolean isPermissionPrompted() {
        return flag("permission_prompted", false);
    }

    public static void setPermissionPrompted(boolean prompted) {
        setFlag("permission_prompted", prompted);
    }

    public static boolean isEffectDataInit() {
        return flag("effect_data_init", false);
    }

    public static void setEffectDataInit(boolean init) {
        setFlag("effect_data_init", init);
    }

    public static boolean isSelectedEffectsInit() {
        return flag("selected_effects_init", false);
    }

    public static void setSelectedEffectsInit(boolean init) {
        setFlag("selected_effects_init", init);
    }

    public static boolean isDubRead() {
        return flag("dub_read", false);
    }

    public static void setDubRead(boolean read) {
        setFlag("dub_read", read);
    }

    /** The share tutorial's "no longer notice" was ticked; saveNoLongerNotice writes it. */
    public static boolean isTutorialShown() {
        // Reads "no_longer_notice", so true means the user asked not to see the tutorial again.
        return flag("no_longer_notice", false);
    }

    public static void saveNoLongerNotice(boolean noLongerNotice) {
        setFlag("no_longer_notice", noLongerNotice);
    }

    public static boolean isAdCallbackPending() {
        return flag("ad_callback_pending", false);
    }

    public static void setAdCallbackPending(boolean pending) {
        setFlag("ad_callback_pending", pending);
    }
}
