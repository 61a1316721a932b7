package app.core.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.mivivel.MainApplication;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/**
 * Runtime permissions through RxPermissions; the float window (overlay) through its settings page.
 */
public class PermissionUtils {

    public interface Callback {
        void onSuccess(List<String> acceptedList);

        void onCancel();

        void onFailed(List<String> failedList);
    }

    /** Result of the float window + microphone request. The lists may be changed by the receiver. */
    public interface PermissionCallback {
        void onGranted();

        /** Only the float window is missing; its settings page has been opened. */
        void onDenied(List<String> deniedPermissions);

        /** The microphone was refused (the list also names the float window when that is missing). */
        void onDeniedForever(List<String> deniedPermissions);
    }

    /** Asks for the given permissions; an error of the request counts as cancelled. */
    public static void requestPermissions(final Callback callback, final RxPermissions rxPermissions,
                                          RxErrorHandler errorHandler, final String... permissions) {
        rxPermissions.request(permissions).subscribe(granted -> {
            List<String> accepted = new ArrayList<>();
            List<String> failed = new ArrayList<>();
            for (String permission : permissions) {
                (rxPermissions.isGranted(permission) ? accepted : failed).add(permission);
            }
            if (failed.isEmpty()) {
                callback.onSuccess(accepted);
            } else {
                callback.onFailed(failed);
            }
        }, e -> callback.onCancel());
    }

    /** Asks for the microphone, then opens the overlay settings page when the float window is not allowed. */
    public static void requestPermissions(final PermissionCallback callback, final RxPermissions rxPermissions,
                                          RxErrorHandler errorHandler) {
        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
            List<String> denied = new ArrayList<>();
            if (!isOverlayGranted()) {
                denied.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
                Context context = MainApplication.getInstance();
                context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            if (!rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
                denied.add(Manifest.permission.RECORD_AUDIO);
                callback.onDeniedForever(denied);
            } else if (!denied.isEmpty()) {
                callback.onDenied(denied);
            } else {
                callback.onGranted();
            }
        });
    }

    /** Float window and microphone both allowed. */
    public static boolean hasFloatPermission(RxPermissions rxPermissions) {
        return isOverlayGranted() && hasRecordPermission(rxPermissions);
    }

    public static boolean isOverlayGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(MainApplication.getInstance());
    }

    public static boolean hasRecordPermission(RxPermissions rxPermissions) {
        return rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
    }
}
