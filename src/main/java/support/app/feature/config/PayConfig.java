package support.app.feature.config;

import app.core.util.PrefsUtil;

/**
 * Purchase promotion state, kept in prefs: the config package (which price list the server
 * gives), how the pay-ahead page was left ("close_open" / "start_open"), and the
 * fold-over-fold offer, shown once. A purchase ends the promotions.
 */
public class PayConfig {
    private static final String FILE = "pay_config";
    private static final String NORMAL = "normal_config_package";

    public static void clearPayState() {
        setConfigPackage(NORMAL);
        clearOpenState();
        PrefsUtil.putInt(FILE, "dismissed", 1);
    }

    public static void setConfigPackage(String configPackage) {
        PrefsUtil.putString(FILE, "package", configPackage);
    }

    public static String getConfigPackage() {
        return PrefsUtil.getString(FILE, "package", NORMAL);
    }

    /** Written by the pay-ahead page as it hands over to the purchase page. */
    public static void setOpenType(String openMode) {
        PrefsUtil.putString(FILE, "open_mode", openMode);
        PrefsUtil.putInt(FILE, "open", 1);
    }

    public static boolean isOpenEnabled() {
        return PrefsUtil.getInt(FILE, "open", 0) == 1;
    }

    public static String getOpenMode() {
        return PrefsUtil.getString(FILE, "open_mode", "");
    }

    public static void clearOpenState() {
        PrefsUtil.putInt(FILE, "open", 0);
    }

    /** The promotion dialogs end once a purchase went through. */
    public static boolean isDialogDismissed() {
        return PrefsUtil.getInt(FILE, "dismissed", 0) == 1;
    }

    public static boolean isFoldPending() {
        return PrefsUtil.getInt(FILE, "fold_shown", 0) == 0;
    }

    public static void markFoldShown() {
        PrefsUtil.putInt(FILE, "fold_shown", 1);
    }
}
