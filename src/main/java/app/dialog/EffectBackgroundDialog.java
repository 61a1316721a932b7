/*
 * Bottom-anchored, full-width dialog that shows a grid of float-window items taken from a
 * FloatEffectPresenter. onCreate sizes the window and finds the views, then setupGrid fills the
 * grid from either the effect list or the background list. Effect taps must pass network, login
 * and VIP checks before an item is toggled. Background taps toggle only items that are not exactly
 * NormalEffectItem, and they record a NormalEffectItem copy.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jyvoice.elite.R;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatSettingEffectAdActivity;
import com.mivivel.net.NetWork;

import app.base.BaseDialog;
import core.app.business.account.AccountManager;
import app.voice.business.effect.EffectItem;
import app.voice.business.effect.NormalEffectItem;
import app.voice.business.effect.ProfessionalEffectItem;
import app.voice.business.floatview.effect.FloatEffectAdapter;
import app.voice.business.floatview.effect.FloatEffectPresenter;
import app.core.user.UserInfoManager;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;

/**
 * Picks float-window effects (isEffectMode true) or backgrounds. Each tap toggles an item and
 * records it through the static FloatEffectPresenter calls.
 */
public class EffectBackgroundDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    /**
     * Fixed at construction; decides which list setupGrid loads and which branch onItemClick
     * takes.
     */
    public boolean isEffectMode;

    public Activity activity;
    public TextView titleView;

    public GridView gridView;
    public FloatEffectAdapter gridAdapter;
    /**
     * Created anew on each setupGrid call. Only its list getters are used here, while adding and
     * removing go through static FloatEffectPresenter methods.
     */
    public FloatEffectPresenter settings;


    public EffectBackgroundDialog(@NonNull Activity context, boolean mode) {
        super(context);
        activity = context;
        isEffectMode = mode;
    }


    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Must run after titleView and gridView are found, as onCreate does, because it writes to
     * both. The list is loaded into the presenter before it is read back for the adapter, and both
     * modes use the same item layout.
     */
    public final void setupGrid() {
        settings = new FloatEffectPresenter(activity);
        if (isEffectMode) {
            titleView.setText(R.string.float_view_setting_effects_title);

            settings.loadEffectList();
            gridAdapter = new FloatEffectAdapter(settings.getEffectList(), R.layout.item_float_effect);
        } else {
            titleView.setText(R.string.float_view_setting_background_title);

            settings.loadBackgroundList();
            gridAdapter = new FloatEffectAdapter(settings.getBackgroundList(), R.layout.item_float_effect);
        }
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_effects_or_background_choose);
        Window dialogWindow = getWindow();
        // Zero decor padding with a MATCH_PARENT width lets the sheet span the screen. BOTTOM
        // gravity and the animation style make it enter and leave from the bottom.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.windowAnimations = R.style.BottomInAndOutStyle;
        windowParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(windowParams);
        titleView = findViewById(R.id.tv_dialog_title);
        gridView = findViewById(R.id.gv_float_view_setting_effect);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.iv_close_dialog).setOnClickListener((v) -> this.onCloseClicked(v));
        setupGrid();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (isEffectMode) {
            EffectItem currentItem = gridAdapter.getItem(i);
            // An APN type of 0 or a logged-out user stops the tap with a toast before any item
            // changes.
            if (NetWork.getAPNType() == 0 || !UserInfoManager.getInstance().isLoggedIn()) {
                ToastUtil.showToast(R.string.toast_net_error_and_restar);
                return;
            }
            // A VIP-locked item for an account that needs VIP opens AdRetryState instead of
            // toggling, and this dialog is dismissed. Its ad action logs an event, then starts
            // FloatSettingEffectAdActivity for a result from the activity passed to the callback.
            if (currentItem.isVipLocked() && AccountManager.getInstance().needsVip()) {



                AdRetryState dialog = new AdRetryState(activity, null, null);
                dialog.setListener(new AdRetryState.VipDialogListener() {
                    @Override
                    public void onAdAction(Activity activity) {
                        EventTracker.trackEvent("2007008", "悬浮窗设置音效弹窗点击免费领取会员按钮");
                        activity.startActivityForResult(new Intent(activity, FloatSettingEffectAdActivity.class), 333, new Bundle());
                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onCancel(Activity activity) {
                    }
                });
                dialog.show();
                dismiss();
                return;
            }


            // Flips the item's selected flag and mirrors the change in the presenter. Only items
            // whose exact class is ProfessionalEffectItem are added with true; all others are
            // added with false.
            if (currentItem.isSelected()) {
                currentItem.setSelected(false);
                FloatEffectPresenter.removeEffect(currentItem);
            } else {
                currentItem.setSelected(true);
                if (currentItem.getClass().equals(ProfessionalEffectItem.class)) {
                    FloatEffectPresenter.addEffect(currentItem, true);
                } else {
                    FloatEffectPresenter.addEffect(currentItem, false);
                }
            }
            // Redraws the grid so the new selected state shows.
            gridAdapter.notifyDataSetChanged();
        } else {
            EffectItem currentItem = gridAdapter.getItem(i);
            // Exact-class check, so a tapped item of class NormalEffectItem does nothing. Any
            // other item is copied into a new NormalEffectItem with the same id, icon and name,
            // two false flags and 50, 50. That copy is what gets added or removed, while the
            // tapped item's own flag is flipped.
            if (!((EffectItem) gridAdapter.getItem(i)).getClass().equals(NormalEffectItem.class)) {
                NormalEffectItem item = new NormalEffectItem(currentItem.getId(), currentItem.getIcon(),
                        currentItem.getName(), false, false, 50, 50);
                if (currentItem.isSelected()) {
                    currentItem.setSelected(false);
                    FloatEffectPresenter.removeBackground(item);
                } else {
                    currentItem.setSelected(true);
                    FloatEffectPresenter.addBackground(item);
                }
                gridAdapter.notifyDataSetChanged();
            }
        }
    }


}
