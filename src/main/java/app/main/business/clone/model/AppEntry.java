package app.main.business.clone.model;

/**
 * An app that can be added to the space: an installed app or an APK file.
 */
public class AppEntry {
    public String packageName;
    public String path;
    public boolean fastOpen;
    public boolean requestedPermissions;
    public CharSequence name;
}
