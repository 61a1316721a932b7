// Stand-in for the virtual-app engine (com.app.remote), not served by the registry: one app that
// was added to the app's own space, as VirtualCore recorded it.
package com.app.remote;

import android.app.ActivityThread;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class InstalledAppInfo {
    public final String packageName;
    private final String versionName;
    private final long versionCode;

    public InstalledAppInfo(String packageName, String versionName, long versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    /** The added copy's package info: its recorded version, and the device's application info when present. */
    public PackageInfo getPackageInfo(int userId) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.setLongVersionCode(versionCode);
        try {
            info.applicationInfo = ActivityThread.currentApplication().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return info;
    }
}
