/*
 * Sends every server call through post(), which builds an OkHttp POST to the base address plus an
 * endpoint path, adds the stored token when there is one, and parses the JSON reply into a
 * BaseItem. Replies and failures both go through deliver(), which switches to the main thread and
 * drops them when there is no callback. The other helpers return the network type, a stable device
 * id sent by requestUserInfo, and stamps addresses built from the same base.
 */
package com.mivivel.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.core.UserInfoCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

import app.core.common.account.AccountHelper;
import app.core.user.UserInfoManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import support.helper.android.util.MainThreadUtils;

/**
 * The app's server calls: POST base + path with a JSON body (and the "token" header when logged in),
 * reply {"error", "message", "data"}. Callbacks run on the main thread; an auth failure (HTTP 401
 * or error 401) reaches onFailed with the message "401".
 */
public class NetWork {
    /**
     * Endpoint paths are relative to the base address, which ends in "/", so none of them starts
     * with a slash.
     */
    public static final String BLACKLIST = "api/blacklist";
    public static final String CHECK_UPDATE = "api/check_update";
    public static final String PACKAGE = "api/package";
    public static final String PACKAGE_APPRECIATE = "api/package_appreciate";
    public static final String PACKAGE_APPRECIATE_STATUS = "api/package_appreciate_status";
    public static final String PAYMENT_INFO = "api/payment_info";
    public static final String SEARCH_VOICE = "api/search_voice";
    public static final String UPLOAD = "api/upload";
    public static final String USER_INFRINGE = "api/user_infringe";
    public static final String VOICE_CATEGORY = "api/voice_category";
    public static final String CATEGORY_PACKAGE = "api/category_package";
    public static final String ACTIVATE_CODE = "api/activate_code";
    public static final String VOICE_COUNT = "api/voice_count";
    public static final String REWARD_VIP = "api/reward_vip";
    public static final String PROFESSIONAL_EFFECT = "api/professional_effect";
    public static final String TEXT_TO_SPEECH = "api/text_to_speech";
    public static final String WORKS = "api/works";
    public static final String DUB_BENEFIT = "api/dub_benefit";
    public static final String CASH_OUT_HISTORY = "api/cash_out_history";
    public static final String WEATHER = "api/weather";
    public static final String PURCHASE_VIP_ITEMS = "api/purchase_vip_items";
    public static final String MINE_NEWS = "api/mine_news";
    public static final String LOGIN = "api/login";
    public static final String LOGOUT = "api/logout";
    /**
     * These three endpoints are reached only through the methods below.
     */
    private static final String CONFIG = "api/config";
    private static final String USER_INFO = "api/user_info";
    private static final String PAY_ERROR = "api/pay_error";

    /** Server base address ending in "/"; null = the server_base_url resource. */
    public static String baseUrl;

    /**
     * A single client is shared by every call, so OkHttp pools connections across requests.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    private static String base() {
        // Read on each call, so a change to baseUrl applies to later requests straight away.
        return baseUrl != null ? baseUrl : MainApplication.getInstance().getString(R.string.server_base_url);
    }

    /** 0 = no network, 1 = wifi, 2 = mobile, 3 = other. */
    public static int getAPNType() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is known but not connected also counts as 0.
        if (info == null || !info.isConnected()) return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
        // Any other connected type, for example ethernet, gives 3.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    public static void getConfig(TaskCallback<BaseItem> callback) {
        post(CONFIG, "{}", callback);
    }

    /** Fetches this device's user (with its token) into UserInfoManager; cb runs on success and failure. */
    public static void requestUserInfo(final UserInfoCallback cb) {
        JSONObject body = new JSONObject();
        try {
            // put cannot fail with a string key and a string value; the empty catch only satisfies
            // the checked exception.
            body.put("deviceId", getDeviceId());
        } catch (JSONException ignored) {
        }
        post(USER_INFO, body.toString(), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // Only error 0 stores the data; any other error code still completes the request,
                // with nothing stored.
                if (item.getError() == 0) UserInfoManager.getInstance().setUserInfo(item.getData());
                if (cb != null) cb.onComplete();
            }

            @Override
            public void onFailed(Exception e) {
                if (cb != null) cb.onComplete();
            }
        });
    }

    public static void request(String api, String jsonBody, TaskCallback<BaseItem> callback) {
        // Same path as requestWithToken: post() adds the token itself whenever one is stored.
        post(api, jsonBody, callback);
    }

    public static void requestWithToken(String api, String jsonBody, TaskCallback<BaseItem> callback) {
        post(api, jsonBody, callback);
    }

    /** The stamps address on this app's server: url's path and query under the base address. */
    public static String getStampsLastUrl(String url, boolean isPage) {
        int path = url.indexOf('/', url.indexOf("://") + 3);
        String rest = path < 0 ? "" : url.substring(path + 1);
        // the page is a file the server serves; the check is an endpoint
        return base() + (isPage && rest.startsWith("?") ? "files/stamps.html" : "") + rest;
    }

    public static void reportPayErr(String status, String memo, int channel) {
        JSONObject body = new JSONObject();
        try {
            body.put("status", status).put("memo", memo).put("channel", channel);
        } catch (JSONException ignored) {
        }
        // Passes no callback, so deliver() drops the outcome.
        post(PAY_ERROR, body.toString(), null);
    }

    public static String getDeviceId() {
        Context context = MainApplication.getInstance();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is used as it is whenever it is present.
        if (id != null) return id;
        // no ANDROID_ID: a random id kept for this install
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes in the background, and the new id is returned at once.
            sp.edit().putString("id", id).apply();
        }
        return id;
    }

    private static void post(String api, String jsonBody, final TaskCallback<BaseItem> callback) {
        // A null body is sent as "{}".
        Request.Builder builder = new Request.Builder().url(base() + api)
                .post(RequestBody.create(JSON, jsonBody == null ? "{}" : jsonBody));
        String token = AccountHelper.getToken();
        // A null or empty token means no header is sent.
        if (token != null && !token.isEmpty()) builder.header("token", token);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Checked before isSuccessful, so HTTP 401 gives the message "401" rather than
                    // "HTTP 401".
                    if (response.code() == 401) throw new Exception("401");
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    JSONObject reply = new JSONObject(response.body().string());
                    // A reply with no error field counts as -1, which is neither 0 nor 401.
                    int error = reply.optInt("error", -1);
                    if (error == 401) throw new Exception("401");
                    // A null or missing message becomes "", and null or missing data becomes null;
                    // object or array data is passed on as its JSON text.
                    String message = reply.isNull("message") ? "" : reply.optString("message");
                    String data = reply.isNull("data") ? null : reply.opt("data").toString();
                    deliver(callback, new BaseItem(error, message, data), null);
                } catch (Exception e) {
                    // Any parse failure, such as a body that is not JSON, also reaches onFailed.
                    deliver(callback, null, e);
                } finally {
                    // Closed on every path, including after an exception, to release the
                    // connection.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final TaskCallback<BaseItem> callback, final BaseItem item, final Exception e) {
        // With no callback, the outcome is dropped without posting to the main thread.
        if (callback == null) return;
        MainThreadUtils.post(() -> {
            if (e != null) callback.onFailed(e);
            else callback.onSuccess(item);
        });
    }
}
