package app.core.common.account;

/**
 * The channel this app was installed from, filled by the splash.
 */
public class AppInfo {
    private static final AppInfo instance = new AppInfo();

    public String channelId;
    public String channelName;
    public String channelCode;

    public static AppInfo instance() {
        return instance;
    }
}
