/*
 * Settings list for the float window with four rows built in initListData: the on/off switch,
 * delayed playback, effect selection and background sound selection. The static adapter,
 * rxPermissions and mErrorHandler are read by DialogCallback and PermissionCallback, so onCreate
 * must create them before any switch is tapped. Turning the switch on without overlay permission
 * goes through FloatPermissionDialog, DialogCallback and PermissionCallback.
 * updateFloatWindowStatus saves the switch state and shows or dismisses FloatService. Locked
 * effects open a VipDialog, whose daily free ad flow comes back through onActivityResult with
 * request codes 2033 and 2034. The effect ad chain uses request codes 333 and 334.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.net.NetWork;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.dialog.AdRetryState;
import app.core.dialog.DelayInputDialog;
import app.dialog.EffectBackgroundDialog;
import app.dialog.FloatPermissionDialog;
import app.dialog.TakeVipSuccessDialog;
import app.dialog.VipDialog;
import app.base.BaseListAdapter;
import app.voice.business.setting.SettingAdapter;
import app.voice.business.setting.SettingItem;
import app.core.user.UserInfoManager;
import app.core.util.RomUtils;
import app.core.util.EventTracker;
import app.core.util.PermissionUtils;
import app.core.util.PrefsUtil;

import java.net.UnknownHostException;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置（悬浮小窗口）
 */
public class FloatViewSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, SettingAdapter.SettingListener {
    private ListView lvFloatSetting;
    /**
     * Static so the permission callbacks can update rows without a reference to the screen; each
     * onCreate replaces it with a new adapter.
     */
    public static SettingAdapter adapter;
    /**
     * Built just before a launch with request code 2034 or 334; both of those results show it.
     */
    private TakeVipSuccessDialog successDialog;
    /**
     * Package-private so DialogCallback can hand it, with mErrorHandler, to
     * PermissionUtils.requestPermissions, and PermissionCallback can recheck float permission with
     * it.
     */
    RxPermissions rxPermissions;
    RxErrorHandler mErrorHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 2033 result reopens the VipDialog with isMainUI false. So after the first ad, reaching
        // VipDialog.step 3 makes the next launch use 2034, whose result shows the success dialog.
        if (requestCode == 2033) {
            VipDialog p_ = new VipDialog(this, "2010010", "点击放弃按钮次数");
            p_.setListener(getDailyDialogListener(false));
            p_.show();
        } else if (requestCode == 2034) {
            successDialog.show();
        }
        // This second chain handles the effect ad screen's codes 333 and 334 the same way
        // FloatViewEffectsActivity does. Because it is a separate if, it is checked even after the
        // 2033 or 2034 branch above has run.
        if (requestCode == 333) {
            Activity that = this;
            AdRetryState adRetryState = new AdRetryState(that, null, null);
            adRetryState.setListener(new AdRetryState.VipDialogListener() {
                @Override
                public void onClose() {

                }

                @Override
                public void onAdAction(Activity mActivity) {
                    Intent intent = new Intent(mActivity, FloatSettingEffectAdActivity.class);
                    if (AdRetryState.retryCount == 3) {
                        successDialog = new TakeVipSuccessDialog(that);
                        startActivityForResult(intent, 334, new Bundle());
                    } else {
                        startActivityForResult(intent, 333, new Bundle());

                    }
                }

                @Override
                public void onCancel(Activity mActivity) {

                }
            });
            adRetryState.show();
        } else if (requestCode == 334) {
            successDialog.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_setting);
        findViewById(R.id.package_detail_left_button).setOnClickListener(view -> {
            finishActivity(view);
        });
        findViewById(R.id.tv_detail_right_button).setOnClickListener(view -> {
            openTutorial(view);
        });
        lvFloatSetting = findViewById(R.id.lv_float_setting);
        adapter = new SettingAdapter(R.layout.item_float_setting);
        rxPermissions = new RxPermissions(this);
        mErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean isNetWorkException = t instanceof UnknownHostException;
                    }
                })
                .build();
        // The rows must exist before the getItem(0) calls below.
        initListData();
        adapter.setListListener(this);
        // Without permission, row 0 keeps the unchecked state from initListData and the service is
        // left alone. With permission, the saved preference sets the switch, and
        // updateFloatWindowStatus shows or dismisses the window to match it.
        if (PermissionUtils.hasFloatPermission(rxPermissions)) {
            if (PrefsUtil.isFloatWindowOn()) {
                (adapter.getItem(0)).setChecked(true);
            } else {
                (adapter.getItem(0)).setChecked(false);
            }
            updateFloatWindowStatus(adapter.getItem(0));
        }
        lvFloatSetting.setAdapter(adapter);
        lvFloatSetting.setOnItemClickListener(this);
    }

    private void finishActivity(View v) {
        finish();
    }

    private void openTutorial(View v) {
        startActivity(new Intent(this, UsingTutorialActivity.class));
    }

    /**
     * isMainUI matters only when VipDialog.step equals 3. Then false builds the success dialog and
     * uses request 2034, while true still uses 2033. The current step is tracked as the string
     * "count".
     */
    private VipDialog.ActionListener getDailyDialogListener(boolean isMainUI) {
        Activity that = this;
        return new VipDialog.ActionListener() {
            @Override
            public void onAction(Activity mActivity) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("count", String.valueOf(VipDialog.step));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.trackEventWithParams("2010007", "我的模块点击免费领取按钮", jsonObject);
                Intent intent = new Intent(mActivity, DailyFreeAdActivity.class);
                intent.putExtra("des", "个人中心免费领会员");
                intent.putExtra("pos", "3007");
                if (VipDialog.step == 3 && !isMainUI) {
                    successDialog = new TakeVipSuccessDialog(that);
                    startActivityForResult(intent, 2034, new Bundle());
                } else {
                    startActivityForResult(intent, 2033, new Bundle());
                }
            }
        };
    }

    private void initListData() {
        // Row 0 starts checked only when the saved preference is on and float permission is held.
        boolean isCheck = PrefsUtil.isFloatWindowOn() && PermissionUtils.hasFloatPermission(rxPermissions);
        adapter.addItem(new SettingItem(R.drawable.setting_float_window, R.string.item_mine_title_01, null, isCheck, true, false));
        // A positive delay puts the formatted duration into the row; for example, a saved delay of
        // 3 fills the float_view_delay_duration format with 3. Zero or less leaves the row without
        // a tip.
        if (PrefsUtil.getDelayTime() > 0) {
            String delayTip = String.format(FloatViewSettingActivity.this.getString(R.string.float_view_delay_duration), PrefsUtil.getDelayTime());
            adapter.addItem(new SettingItem(R.drawable.mine_float_delay, R.string.item_mine_title_02, delayTip, false, false, true));
        } else {
            adapter.addItem(new SettingItem(R.drawable.mine_float_delay, R.string.item_mine_title_02, null, false, false, false));
        }
        adapter.addItem(new SettingItem(R.drawable.setting_float_effect, R.string.item_float_setting_title_03, null, false, false, false));
        adapter.addItem(new SettingItem(R.drawable.setting_float_background_voice, R.string.item_float_setting_title_04, null, false, false, false));
    }

    private void setDelayTime() {
        // The dialog receives the adapter so it can update the delay row itself.
        new DelayInputDialog(this, adapter, "2007004", "悬浮窗设置点击延迟播放数值").show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions follow the order in which initListData added the rows. Row 0 does nothing here
        // because its switch is handled in onSwitchButtonClick.
        switch (i) {
            case 0:
                break;
            case 1:
                EventTracker.trackEvent("2007003", "点击悬浮窗设置延时播放");
                setDelayTime();
                break;
            case 2:
                // The effect row opens EffectBackgroundDialog with true only when effects are
                // unlocked; the background row always opens it with false.
                if (UserInfoManager.getInstance().isEffectLocked()) {
                    showToVipDialog();
                } else {
                    EventTracker.trackEvent("2007005", "点击悬浮窗变声音效选择");
                    new EffectBackgroundDialog(this, true).show();
                }
                break;
            case 3:
                EventTracker.trackEvent("2007006", "点击悬浮窗变声背景音效选择");
                new EffectBackgroundDialog(this, false).show();
                break;
        }
    }

    private void showToVipDialog() {

        VipDialog p_ = new VipDialog(this, "2010010", "点击放弃按钮次数");
        // Passing true keeps this first ad on request code 2033 even when VipDialog.step is 3.
        p_.setListener(getDailyDialogListener(true));
        p_.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // User info is requested again each time the screen resumes, with an empty completion
        // callback.
        NetWork.requestUserInfo(() -> {
        });
    }

    @Override
    public void onSwitchButtonClick(SettingItem item, int position, BaseListAdapter.ViewHolder holder) {
        // Only position 0 is handled; switch clicks at other positions are ignored.
        switch (position) {
            case 0:
                // Turning the switch off needs no permission: it unchecks the row, redraws the
                // list, and dismisses the window through updateFloatWindowStatus.
                if (item.isChecked()) {
                    item.setChecked(false);
                    adapter.notifyDataSetChanged();
                    updateFloatWindowStatus(item);
                } else {
                    if (RomUtils.isOppo() && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {//如果为 oppo 手机并且版本低于 23，则跳过申请权限步骤
                        // On this path only a debug line is logged; the row stays unchecked and
                        // the window is not shown.
                        Log.d("FloatWindow", "oppo 且低于 23，有权限");
                    } else if (!PermissionUtils.hasFloatPermission(rxPermissions)) {
                        // The authorize path continues in DialogCallback and then
                        // PermissionCallback, which update this row through the static adapter.
                        final FloatPermissionDialog dialog = new FloatPermissionDialog(this, new DialogCallback(this, holder, item));
                        dialog.show();
                    } else {
                        item.setChecked(true);
                        adapter.notifyDataSetChanged();
                        updateFloatWindowStatus(item);
                    }
                }
                break;
        }
    }

    /**
     * Package-private so DialogCallback can call it. The checked state is saved first, then the
     * window is shown with the application's base context rather than this activity, or dismissed.
     */
    final void updateFloatWindowStatus(SettingItem item) {
        PrefsUtil.setFloatWindowOn(item.isChecked());
        if (item.isChecked()) {
            Context context = MainApplication.getInstance().getBaseContext();
            FloatService.getInstance().show(context);
            EventTracker.trackEvent("2007002", "开启悬浮窗按钮");
        } else {
            FloatService.getInstance().dismiss();
        }
    }
}
