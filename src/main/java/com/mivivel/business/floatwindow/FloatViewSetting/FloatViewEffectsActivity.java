/*
 * Grid screen for choosing float window sound effects. A tap needs a non-zero APN type and a
 * logged-in user. Professional effects for users who need VIP open an AdRetryState dialog, which
 * launches FloatSettingEffectAdActivity for a rewarded ad. Other effects toggle selection through
 * FloatEffectPresenter. onActivityResult continues the ad chain: a 333 result shows the dialog
 * again, and once AdRetryState.retryCount is 3 the next ad uses request code 334, whose result
 * shows the prepared TakeVipSuccessDialog.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.net.NetWork;

import app.dialog.AdRetryState;
import app.dialog.TakeVipSuccessDialog;
import core.app.business.account.AccountManager;
import app.voice.business.effect.EffectItem;
import app.voice.business.effect.ProfessionalEffectItem;
import app.voice.business.floatview.effect.FloatEffectAdapter;
import app.voice.business.floatview.effect.FloatEffectPresenter;
import app.core.user.UserInfoManager;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;

/**
 * 悬浮窗音效选择
 */

public class FloatViewEffectsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private FloatEffectPresenter presenter;
    private GridView gvFloatViewEffect;
    private FloatEffectAdapter adapter;
    /**
     * Assigned only on the path that launches with request code 334; the 334 result branch shows
     * it.
     */
    private TakeVipSuccessDialog successDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");
        // The result code is not checked, so a RESULT_CANCELED return from the ad screen also
        // reopens the retry dialog.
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
                    // The counter is read when the user taps the dialog's action, not when the
                    // result arrives. At 3, the success dialog is built before the launch because
                    // the 334 branch calls show on it.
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
            // Shows the dialog created in onAdAction just before the 334 launch.
            successDialog.show();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_effect);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.float_view_setting_effects_title);
        presenter = new FloatEffectPresenter(this);
        // Loading comes before the adapter is built, so the adapter gets the list that
        // getEffectList returns after the load.
        presenter.loadEffectList();
        gvFloatViewEffect = findViewById(R.id.gv_float_view_setting_effect);
        adapter = new FloatEffectAdapter(presenter.getEffectList(), R.layout.item_float_effect);
        gvFloatViewEffect.setAdapter(adapter);
        gvFloatViewEffect.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Activity that = this;
        EffectItem effectItem = adapter.getItem(i);
        // An APN type of 0 or a logged-out user stops the tap with the same toast, before any
        // selection changes.
        if (NetWork.getAPNType() == 0 || !UserInfoManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast(R.string.toast_net_error_and_restar);
            return;
        }
        // Locked professional effects are never toggled here. The user gets the ad dialog instead,
        // and the return leaves the selection as it was.
        if (effectItem.isProfessional() && AccountManager.getInstance().needsVip()) {
            AdRetryState adRetryState = new AdRetryState(that, null, null);
            adRetryState.setListener(new AdRetryState.VipDialogListener() {
                @Override
                public void onClose() {

                }

                @Override
                public void onAdAction(Activity mActivity) {
                    EventTracker.trackEvent("2007008", "悬浮窗设置音效弹窗点击免费领取会员按钮");
                    Intent intent = new Intent(mActivity, FloatSettingEffectAdActivity.class);
                    // The first ad always uses request code 333; only the follow-up dialogs in
                    // onActivityResult can switch to 334.
                    startActivityForResult(intent, 333, new Bundle());
                }

                @Override
                public void onCancel(Activity mActivity) {

                }
            });
            adRetryState.show();
            return;
        }
        if (effectItem.isSelected()) {
            effectItem.setSelected(false);
            FloatEffectPresenter.removeEffect(effectItem);
        } else {
            effectItem.setSelected(true);
            // An exact class check decides the flag passed to addEffect: only
            // ProfessionalEffectItem itself gets true, and subclasses get false.
            if (effectItem.getClass().equals(ProfessionalEffectItem.class)) {
                FloatEffectPresenter.addEffect(effectItem, true);
            } else {
                FloatEffectPresenter.addEffect(effectItem, false);
            }
        }

        // Redraws the grid so the toggled selection shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }
}
