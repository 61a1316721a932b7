/*
 * Writes each analytics call as an info line, with the label in brackets or the params JSON
 * appended, and writes WeChat pay errors as a warning with the app and partner ids.
 */
package app.core.util;

import android.util.Log;

import org.json.JSONObject;

/**
 * Analytics events. No analytics service is wired in, so each event goes to the log
 * (tag "EventTracker").
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static boolean initialized;

    public static void init() {
        // The flag lets only the first init log; later calls change nothing.
        if (!initialized) Log.i(TAG, "init");
        initialized = true;
    }

    public static void trackEvent(String id, String name) {
        Log.i(TAG, id + " " + name);
    }

    public static void track(String id, String name, String label) {
        Log.i(TAG, id + " " + name + " [" + label + "]");
    }

    public static void trackEventWithParams(String id, String name, JSONObject params) {
        // Null params leave out the trailing JSON text.
        Log.i(TAG, id + " " + name + (params == null ? "" : " " + params));
    }

    public static void onWxPayError(String appId, String partnerId, String msg) {
        Log.w(TAG, "wxpay error appId=" + appId + " partnerId=" + partnerId + " " + msg);
    }
}
