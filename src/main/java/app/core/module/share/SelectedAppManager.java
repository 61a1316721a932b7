/*
 * Stores the chosen apps as one prefs string, one line per app with package and name joined by a
 * tab. add appends a line, getSelectedApps splits the string back into items without icons, and
 * contains scans that result for a package. getAppIcon looks an icon up by package through the
 * package manager.
 */
package app.core.module.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import app.core.util.PrefsUtil;

/**
 * The apps the user added to the share grid, kept in prefs as "package\tname" lines in order added.
 */
public class SelectedAppManager {
    private static final String FILE = "share_selected_apps";
    private static final String KEY = "apps";

    public static boolean contains(String pkg) {
        // Parses the whole stored string on each call; null means nothing stored, so the answer is
        // false.
        ArrayList<AppInfoItem> apps = getSelectedApps();
        if (apps != null) {
            for (AppInfoItem app : apps) {
                if (app.getPackageName().equals(pkg)) return true;
            }
        }
        return false;
    }

    /** null when none was added. Icons are not stored; callers load them. */
    public static ArrayList<AppInfoItem> getSelectedApps() {
        String saved = PrefsUtil.getString(FILE, KEY, "");
        if (saved.isEmpty()) return null;
        ArrayList<AppInfoItem> apps = new ArrayList<>();
        for (String line : saved.split("\n")) {
            // The limit of 2 keeps any later tab inside the name; a line with no tab uses the
            // package as its name.
            String[] parts = line.split("\t", 2);
            apps.add(new AppInfoItem(parts[0], parts.length > 1 ? parts[1] : parts[0], null));
        }
        return apps;
    }

    public static void add(AppInfoItem item) {
        String saved = PrefsUtil.getString(FILE, KEY, "");
        // Newlines in the name become spaces so each app stays on one line; the package is not
        // checked first, so a repeated add stores two lines.
        String line = item.getPackageName() + "\t" + item.getName().replace('\n', ' ');
        PrefsUtil.putString(FILE, KEY, saved.isEmpty() ? line : saved + "\n" + line);
    }

    /**
     * Throws NameNotFoundException when no installed app has that package.
     */
    public static Drawable getAppIcon(Context context, String pkg) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationIcon(pkg);
    }
}
