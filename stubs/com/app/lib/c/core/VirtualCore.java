// Stand-in for the virtual-app engine (com.app.lib.c.core), not served by the registry. The host
// runs no app inside a virtual space: this keeps the list of apps added to the space (with the
// version added) in the app's SharedPreferences, checks device installs with the real
// PackageManager, and opens an added app through the platform launch intent.
package com.app.lib.c.core;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.remote.InstalledAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class VirtualCore {
    private static final VirtualCore INSTANCE = new VirtualCore();

    public static VirtualCore get() {
        return INSTANCE;
    }

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    // package name -> {"versionName": ..., "versionCode": ...}
    private static SharedPreferences space() {
        return context().getSharedPreferences("virtual_space", Context.MODE_PRIVATE);
    }

    private static PackageInfo devicePackage(String pkg) {
        try {
            return context().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** One user (0) in this stand-in. */
    public boolean isAppInstalledAsUser(int userId, String pkg) {
        return space().contains(pkg);
    }

    /** True when the device holds a newer version than the one added. */
    public boolean canUpdate(String pkg) {
        InstalledAppInfo added = getInstalledAppInfo(pkg, 0);
        PackageInfo device = devicePackage(pkg);
        return added != null && device != null && device.getLongVersionCode() > added.getPackageInfo(0).getLongVersionCode();
    }

    public String getOutSideApkPath(String pkg) {
        PackageInfo device = devicePackage(pkg);
        return device != null && device.applicationInfo != null ? device.applicationInfo.sourceDir : null;
    }

    public boolean isOutsideInstalled(String pkg) {
        return devicePackage(pkg) != null;
    }

    /**
     * Adds an app to the space (or updates its recorded version): the device's package, or else
     * the APK file at apkPath. pkg may be null for an APK file. False when neither is readable.
     */
    public boolean installPackage(String pkg, String apkPath) {
        PackageInfo info = pkg != null ? devicePackage(pkg) : null;
        if (info == null && apkPath != null) {
            info = context().getPackageManager().getPackageArchiveInfo(apkPath, 0);
        }
        if (info == null || (pkg != null && !pkg.equals(info.packageName))) {
            return false;
        }
        try {
            JSONObject record = new JSONObject().put("versionName", info.versionName).put("versionCode", info.getLongVersionCode());
            space().edit().putString(info.packageName, record.toString()).apply();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Intent that opens an added app; null when it is not in the space or not on the device. */
    public Intent getLaunchIntent(String pkg, int userId) {
        return isAppInstalledAsUser(userId, pkg) ? context().getPackageManager().getLaunchIntentForPackage(pkg) : null;
    }

    public void uninstallPackage(String pkg) {
        space().edit().remove(pkg).apply();
    }

    public InstalledAppInfo getInstalledAppInfo(String pkg, int userId) {
        String text = space().getString(pkg, null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject record = new JSONObject(text);
            return new InstalledAppInfo(pkg, record.optString("versionName", null), record.optLong("versionCode"));
        } catch (JSONException e) {
            return null;
        }
    }

    public List<InstalledAppInfo> getInstalledApps(int flags) {
        List<InstalledAppInfo> apps = new ArrayList<>();
        for (String pkg : new TreeSet<>(space().getAll().keySet())) {
            InstalledAppInfo info = getInstalledAppInfo(pkg, 0);
            if (info != null) {
                apps.add(info);
            }
        }
        return apps;
    }
}
