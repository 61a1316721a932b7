/*
 * Receives the result of the float permission request that FloatPermissionDialogListener starts.
 * When permission is granted it sets the listener's shared holder to true and shows the float
 * window through the fragment. Denials produce toasts.
 */
package com.mivivel.business.mine;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.business.floatwindow.FloatService;

import app.core.util.ToastUtil;
import app.core.util.PermissionUtils;

import java.util.List;

public class PermissionRequestCallback implements PermissionUtils.PermissionCallback {

    public final FloatPermissionDialogListener listener;

    public PermissionRequestCallback(FloatPermissionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDenied(List<String> perms) {
        if (PermissionUtils.isOverlayGranted()) {
            // i-- after remove keeps the index on the element that shifted into place, so adjacent
            // SYSTEM_ALERT_WINDOW entries are all removed; this edits the caller's list.
            for (int i = 0; i < perms.size(); i++) {
                String permission = perms.get(i);
                if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                    perms.remove(i);
                    i--;
                }
            }
            // Toasts only if permissions other than the overlay were denied.
            if (perms.size() > 0) {
                ToastUtil.showToast(R.string.toast_permission_need_tips);
            }
        } else {
            ToastUtil.showToast(R.string.mine_float_window_request_permission);
        }
    }

    @Override
    public void onGranted() {
        // Re-checked because a grant callback does not by itself prove overlay permission is held.
        if (PermissionUtils.hasFloatPermission(listener.fragment.rxPermissions)) {
            // Setting the holder makes the listener's final updateFloatWindowStatus call apply ON
            // if it runs after this.
            listener.floatOn[0] = true;
            listener.fragment.updateFloatWindowStatus(true);
            listener.fragment.refreshFloatState();
            FloatService.getInstance().show(MainApplication.getInstance().getBaseContext());
        } else {
            ToastUtil.showToast(R.string.mine_recode_request_permission);
        }
    }

    @Override
    public void onDeniedForever(List<String> perms) {
        if (PermissionUtils.isOverlayGranted()) {
            // With the overlay granted, any permanently denied permission gets the
            // recording-permission toast.
            if (perms.size() > 0) {
                ToastUtil.showToast(R.string.mine_recode_request_permission);
            }
        } else {
            ToastUtil.showToast(R.string.mine_float_window_request_permission);
        }
    }
}
