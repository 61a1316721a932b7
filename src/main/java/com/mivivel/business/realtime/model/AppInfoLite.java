package com.mivivel.business.realtime.model;

/**
 * An app to install into the space: its package, its APK path and how to install it.
 */
public class AppInfoLite {
    public String packageName;
    public String path;
    public boolean fastOpen;
    public boolean requestedPermissions;

    public AppInfoLite(String packageName, String path, boolean fastOpen, boolean requestedPermissions) {
        this.packageName = packageName;
        this.path = path;
        this.fastOpen = fastOpen;
        this.requestedPermissions = requestedPermissions;
    }
}
