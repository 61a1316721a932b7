/*
 * Installs apps into the space through VirtualCore and shows one toast for the outcome.
 */
package shared.core.module.launcher.model;

import android.app.Activity;

import com.app.lib.c.core.VirtualCore;
import com.jyvoice.elite.R;
import com.mivivel.business.realtime.model.AppInfoLite;

import app.core.util.ToastUtil;

import java.util.ArrayList;

/**
 * Adds apps to the space and says how it went.
 */
public class AppInstaller {

    public static void install(Activity activity, ArrayList<AppInfoLite> apps) {
        // Every app is tried even after a failure. ok stays true only if all of them succeed, and
        // an empty list counts as success.
        boolean ok = true;
        for (AppInfoLite app : apps) {
            ok &= VirtualCore.get().installPackage(app.packageName, app.path);
        }
        ToastUtil.showToast(ok ? R.string.install_success : R.string.install_fail);
    }

    public static void installApk(Activity activity, String apkPath) {
        // Only the APK path is given; no package name is passed.
        boolean ok = VirtualCore.get().installPackage(null, apkPath);
        ToastUtil.showToast(ok ? R.string.install_success : R.string.install_fail);
    }
}
