/*
 * Carries out the user's confirmation in the float-window permission dialog for MineFragment. It
 * turns the float window off and starts a permission request, handing itself to a
 * PermissionRequestCallback; that callback later writes into the shared one-element floatOn holder
 * and calls back into the fragment.
 */
package com.mivivel.business.mine;

import android.os.Build;
import android.util.Log;

import com.tbruyelle.rxpermissions2.RxPermissions;

import app.dialog.FloatPermissionDialog;
import app.core.util.PermissionUtils;
import app.core.util.RomUtils;

public class FloatPermissionDialogListener implements FloatPermissionDialog.AuthorizeListener {
    /**
     * Package-visible target so PermissionRequestCallback can reach the fragment's RxPermissions,
     * error handler and float-window methods.
     */
    public final MineFragment fragment;

    /**
     * One-element holder created in MineFragment.showTutorialDialog and shared with
     * PermissionRequestCallback, which sets index 0 to true on grant.
     */
    public final boolean[] floatOn;

    public FloatPermissionDialogListener(MineFragment fragment, boolean[] floatOn) {
        this.fragment = fragment;
        this.floatOn =floatOn;
    }

    @Override
    public void onAuthorize() {
        // On Oppo devices below API 23 the permission is taken as held, so no request is made.
        if (RomUtils.isOppo() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d("FloatWindow", "oppo 且低于 23，有权限");
        } else {
            // Without permission, the stored switch is turned off and the icon refreshed before
            // asking, so the UI never shows ON while the request is pending.
            if (!PermissionUtils.hasFloatPermission(fragment.rxPermissions)) {
                fragment.updateFloatWindowStatus(false);
                fragment.refreshFloatState();
                PermissionUtils.requestPermissions(
                        new PermissionRequestCallback(this),
                        new RxPermissions(fragment.getActivity()),
                        fragment.mErrorHandler);
            }
        }
        // Runs on every path and applies whatever the holder contains at this moment, initially
        // the fragment's switch state copied when the dialog was built.
        fragment.updateFloatWindowStatus(floatOn[0]);
    }

    @Override
    public void onCancel() {
    }
}
