/*
 * Builds the list of apps a user may add, on a background thread, and hands it to the view. start
 * shows the loading state, then picks a source: the installed non-system packages other than this
 * app when selectFrom is null, or the APK archives at selectFrom. Both sources turn each package
 * into an AppEntry through entry. The finished list is posted back through MainThreadUtils to
 * showApps.
 */
package app.main.business.clone.presenter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.main.business.clone.model.AppEntry;
import support.helper.android.util.MainThreadUtils;

/**
 * Lists, off the main thread, the apps the user can add: the device's own installed apps, or the
 * APK files in selectFrom when it is given.
 */
public class SelectAppPresenterImpl implements SelectAppPresenter {
    private final Activity activity;
    private final SelectAppView view;
    private final File selectFrom;

    public SelectAppPresenterImpl(Activity activity, SelectAppView view, File selectFrom) {
        this.activity = activity;
        this.view = view;
        this.selectFrom = selectFrom;
    }

    @Override
    public void start() {
        view.setPresenter(this);
        view.showLoading();
        // Package scanning and label loading can be slow, so they run off the calling thread; only
        // the showApps call is posted back.
        new Thread(() -> {
            List<AppEntry> apps = selectFrom == null ? installedApps() : apkFiles();
            MainThreadUtils.post(() -> view.showApps(apps));
        }).start();
    }

    private List<AppEntry> installedApps() {
        PackageManager pm = activity.getPackageManager();
        List<AppEntry> apps = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            ApplicationInfo app = info.applicationInfo;
            if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(activity.getPackageName())) {
                continue;
            }
            apps.add(entry(info, app.sourceDir, true, pm));
        }
        // Sorted by label ignoring case, so "alpha" comes before "Beta"; APK lists are not sorted
        // and keep the listFiles order.
        Collections.sort(apps, (a, b) -> a.name.toString().compareToIgnoreCase(b.name.toString()));
        return apps;
    }

    private List<AppEntry> apkFiles() {
        PackageManager pm = activity.getPackageManager();
        List<AppEntry> apps = new ArrayList<>();
        // Only names ending in lowercase ".apk" match. A path that is not a directory is taken as
        // one archive, and a null listing, as from an unreadable folder, gives an empty list.
        File[] files = selectFrom.isDirectory() ? selectFrom.listFiles((dir, name) -> name.endsWith(".apk")) : new File[]{selectFrom};
        for (File file : files == null ? new File[0] : files) {
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_PERMISSIONS);
            if (info != null && info.applicationInfo != null) {
                // Pointing both source dirs at the archive lets loadLabel read the label from the
                // APK's own resources.
                info.applicationInfo.sourceDir = file.getPath();
                info.applicationInfo.publicSourceDir = file.getPath();
                apps.add(entry(info, file.getPath(), false, pm));
            }
        }
        return apps;
    }

    private static AppEntry entry(PackageInfo info, String path, boolean fastOpen, PackageManager pm) {
        AppEntry entry = new AppEntry();
        entry.packageName = info.packageName;
        entry.path = path;
        entry.fastOpen = fastOpen;
        entry.requestedPermissions = info.requestedPermissions != null && info.requestedPermissions.length > 0;
        entry.name = info.applicationInfo.loadLabel(pm);
        return entry;
    }
}
