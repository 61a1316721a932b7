package app.core.config.cache;

import com.mivivel.data.items.ConfigItem;

import app.core.util.PrefsUtil;
import app.json.parser.JsonUtils;

/**
 * Keeps the last config in prefs (file "config").
 */
public class ConfigCache {

    /** null clears it. */
    public static void save(ConfigItem config) {
        PrefsUtil.putString("config", "config", config == null ? null : JsonUtils.toJson(config));
    }
}
