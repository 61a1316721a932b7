package app.core.config;

import com.mivivel.data.items.ConfigItem;

/**
 * The config of this run, from the server's config reply.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private volatile ConfigItem config;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setConfig(ConfigItem config) {
        this.config = config;
    }

    /** The server counts the user as VIP (no splash ads). */
    public boolean isVip() {
        ConfigItem c = config;
        return c != null && c.vip;
    }

    public boolean isFullScreenAdEnabled() {
        ConfigItem c = config;
        return c != null && c.fullScreenAdEnabled;
    }
}
