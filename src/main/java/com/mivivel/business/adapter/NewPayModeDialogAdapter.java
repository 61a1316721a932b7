/*
 * Binds payment options inside the payment picker dialog, showing a short label, a brand icon and
 * a check icon that switches between selected and unselected images. A row tap is handed to the
 * registered listener, which must update the selected flags and refresh the list itself.
 */
package com.mivivel.business.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jyvoice.elite.R;

import app.core.module.pay.PayModeBean;

/**
 * 功能描述：新的支付选择窗口的适配器
 */
public class NewPayModeDialogAdapter extends BaseQuickAdapter<PayModeBean, BaseViewHolder> {
    public NewPayModeDialogAdapter(int layoutResId) {
        super(layoutResId);
    }

    public interface OnPayModeDialogSelectListener {
        void onPayModeSelected(PayModeBean payModeBean);
    }

    /**
     * Called without a null check, so setOnPayModeDialogSelectListener must run before any row is
     * tapped.
     */
    public OnPayModeDialogSelectListener payModeDialogListener;

    public void setOnPayModeDialogSelectListener(OnPayModeDialogSelectListener callback) {
        this.payModeDialogListener = callback;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, final PayModeBean item) {
        ImageView ivPayModeIcon = helper.getView(R.id.pay_mode_icon);
        TextView tvPayModeText = helper.getView(R.id.pay_mode_text);
        ImageView ivCheckIcon = helper.getView(R.id.check_icon);

        // Maps the full option names to shorter labels, for example "支付宝支付" to "支付宝"; any other
        // name leaves both text and icon as the reused view last had them.
        switch (item.getName()) {
            case "微信支付":
                tvPayModeText.setText("微信");
                ivPayModeIcon.setImageResource(R.drawable.weixin_pay_icon);
                break;
            case "支付宝支付":
                tvPayModeText.setText("支付宝");
                ivPayModeIcon.setImageResource(R.drawable.ali_pay);
                break;
        }

        // Only the check image reflects selection here; text and background stay the same in both
        // states.
        if (item.selected) {
            //选中了就更换勾选图标
            ivCheckIcon.setImageResource(R.drawable.pay_mode_yes_select);
        } else {
            ivCheckIcon.setImageResource(R.drawable.new_pay_mode_select);
        }
        helper.itemView.setOnClickListener(view -> onPayModeDialogClick(item, view));
    }

    private void onPayModeDialogClick(PayModeBean item, View view) {
        // Forwards the tapped item; it throws if no listener was set.
        payModeDialogListener.onPayModeSelected(item);
    }
}
