/*
 * Holds the WeChat app id and builds an api for it on demand, rebuilding it when the id changes.
 */
package support.app.util;

import com.mivivel.MainApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Objects;

/**
 * The WeChat app id of the last order and the api registered with it.
 */
public class WeChatConfig {
    private static String appId;
    private static IWXAPI api;
    private static String apiAppId;

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static IWXAPI getApi() {
        // Rebuilt on first use, or when setAppId has changed the id since the last build, so the
        // api returned is registered with the current id.
        if (api == null || !Objects.equals(apiAppId, appId)) {
            api = WXAPIFactory.createWXAPI(MainApplication.getInstance(), appId, true);
            api.registerApp(appId);
            apiAppId = appId;
        }
        return api;
    }
}
