/*
 * Bridges FloatPermissionDialog to the settings screen by holding the tapped row's holder and item
 * and the owning activity. On authorize it resets the row through the static adapter and syncs the
 * float window with the item. It then starts the permission request with a PermissionCallback that
 * reads these three fields back, and syncs again. Cancel does nothing.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import app.base.BaseListAdapter;
import app.voice.business.setting.SettingItem;
import app.dialog.FloatPermissionDialog;
import app.core.util.PermissionUtils;

public class DialogCallback implements FloatPermissionDialog.AuthorizeListener {
    public final BaseListAdapter.ViewHolder holder;
    public final SettingItem item;

    public final FloatViewSettingActivity activity;

    public DialogCallback(FloatViewSettingActivity activity, BaseListAdapter.ViewHolder holder, SettingItem item) {
        this.activity = activity;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onAuthorize() {
        FloatViewSettingActivity.adapter.updateItemState(holder, item, false);
        activity.updateFloatWindowStatus(item);
        // The grant or denial arrives later in PermissionCallback, which uses this object's
        // holder, item and activity to update the row.
        PermissionUtils.requestPermissions(new PermissionCallback(this), activity.rxPermissions, activity.mErrorHandler);
        activity.updateFloatWindowStatus(item);
    }

    @Override
    public void onCancel() {

    }
}
