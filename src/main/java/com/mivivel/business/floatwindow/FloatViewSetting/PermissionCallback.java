/*
 * Handles the result of the permission request started by DialogCallback. A granted result is
 * checked again against float permission; on success the switch is saved as on, the row is marked
 * checked through the static settings adapter, PermissionNotifier is told, and FloatService shows
 * the window. Denials show one of several toasts, depending on whether overlay permission is held
 * and which permissions remain.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.content.Context;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.business.floatwindow.FloatService;

import app.permission.notify.PermissionNotifier;
import app.core.util.EventTracker;
import app.core.util.PermissionUtils;
import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;

import java.util.List;

public class PermissionCallback implements PermissionUtils.PermissionCallback {
    public final DialogCallback dialogCallback;

    public PermissionCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onGranted() {
        // A granted result alone is not enough: without float permission, only a toast appears and
        // nothing is saved or shown.
        if (PermissionUtils.hasFloatPermission(dialogCallback.activity.rxPermissions)) {
            PrefsUtil.setFloatWindowOn(true);
            // Passes true where DialogCallback passed false, so the row the user tapped ends up
            // checked.
            FloatViewSettingActivity.adapter.updateItemState(dialogCallback.holder, dialogCallback.item, true);
            PermissionNotifier.getInstance().notifyGranted();
            Context context = MainApplication.getInstance().getBaseContext();
            FloatService.getInstance().show(context);
            EventTracker.trackEvent("2007002", "开启悬浮窗按钮");
            EventTracker.trackEvent("2009001", "显示小悬浮窗次数");
        } else {
            ToastUtil.showToast(R.string.mine_recode_request_permission);
        }
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        if (PermissionUtils.isOverlayGranted()) {
            // Removes SYSTEM_ALERT_WINDOW entries from the passed list in place. Stepping i back
            // after a removal stops the next entry from being skipped; for example, adjacent
            // entries at 0 and 1 are both removed.
            for (int i = 0; i < deniedPermissions.size(); i++) {
                if (deniedPermissions.get(i).equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                    deniedPermissions.remove(i);
                    i--;
                }
            }
            // The toast appears only when permissions other than the overlay one were denied.
            if (deniedPermissions.size() > 0) {
                ToastUtil.showToast(R.string.toast_permission_need_tips);
            }
        } else {
            ToastUtil.showToast(R.string.mine_float_window_request_permission);
        }
    }

    @Override
    public void onDeniedForever(List<String> rationale) {
        if (PermissionUtils.isOverlayGranted()) {
            // With overlay granted, the toast appears only for a non-empty list; without overlay,
            // the overlay toast appears whatever the list holds.
            if (rationale.size() > 0) {
                ToastUtil.showToast(R.string.mine_recode_request_permission);
            }
        } else {
            ToastUtil.showToast(R.string.mine_float_window_request_permission);
        }
    }
}
