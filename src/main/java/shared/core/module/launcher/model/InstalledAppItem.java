/*
 * Builds a tile for an app installed in the space, taking its label, icon and APK path from its
 * package info.
 */
package shared.core.module.launcher.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.app.remote.InstalledAppInfo;

/**
 * An app added to the space; its name and icon come from the device's copy when there is one.
 */
public class InstalledAppItem extends AppItem {
    public String packageName;
    public String apkPath;
    public String appName;
    public boolean warned;
    public Drawable icon;

    public InstalledAppItem(Context context, InstalledAppInfo info) {
        packageName = info.packageName;
        // The package name serves as the name until a label is loaded, and it stays if no
        // application info comes back.
        appName = info.packageName;
        ApplicationInfo app = info.getPackageInfo(0).applicationInfo;
        // Without application info, apkPath and icon stay null, and the launcher shows the generic
        // picture.
        if (app != null) {
            PackageManager pm = context.getPackageManager();
            apkPath = app.sourceDir;
            appName = String.valueOf(app.loadLabel(pm));
            icon = app.loadIcon(pm);
        }
    }

    @Override
    public String getName() {
        return appName;
    }
}
