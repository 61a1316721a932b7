package support.app.feature.record;

import app.core.util.PrefsUtil;

/**
 * Keeps which plan was bought last and how many purchases were made on this device.
 */
public class PurchaseRecorder {
    private static final String FILE = "purchase_record";

    public static void recordPurchase(int planId) {
        PrefsUtil.putInt(FILE, "last_plan", planId);
        PrefsUtil.putInt(FILE, "count", PrefsUtil.getInt(FILE, "count", 0) + 1);
    }
}
