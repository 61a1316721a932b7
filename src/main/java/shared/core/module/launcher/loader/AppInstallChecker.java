package shared.core.module.launcher.loader;

import android.text.TextUtils;

import com.app.lib.c.core.VirtualCore;
import com.app.remote.InstalledAppInfo;
import com.mivivel.MainApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.main.business.clone.model.AppEntry;
import shared.core.module.launcher.model.AppItem;
import shared.core.module.launcher.model.InstalledAppItem;

/**
 * Checks on apps for the space: which are added, and whether an APK can run in it.
 */
public class AppInstallChecker {

    /**
     * The APK must be readable, and its native code (if any) must include a 32-bit build: an
     * APK with only 64-bit libraries cannot run in the space.
     */
    public static boolean isValidApk(String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return false;
        }
        boolean has32 = false, has64 = false;
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/armeabi") || name.startsWith("lib/x86/")) has32 = true;
                if (name.startsWith("lib/arm64-v8a/") || name.startsWith("lib/x86_64/")) has64 = true;
            }
        } catch (IOException e) {
            return false;
        }
        return has32 || !has64;
    }

    /** The apps added to the space, as launcher tiles. */
    public static List<AppItem> loadAll() {
        List<AppItem> items = new ArrayList<>();
        for (InstalledAppInfo info : VirtualCore.get().getInstalledApps(0)) {
            items.add(new InstalledAppItem(MainApplication.getInstance(), info));
        }
        return items;
    }

    public static boolean isInstalled(AppEntry entry) {
        return VirtualCore.get().isAppInstalledAsUser(0, entry.packageName);
    }
}
