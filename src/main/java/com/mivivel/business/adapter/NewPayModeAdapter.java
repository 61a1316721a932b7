/*
 * Binds a payment option to a row, showing its name and icon and, when it is selected, a
 * brand-coloured background, text colour and check mark. Clicks are only forwarded to the
 * registered listener. The adapter never changes the selected flag itself, so the listener must
 * update the items and refresh the list for the highlight to move.
 */
package com.mivivel.business.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jyvoice.elite.R;

import app.core.module.pay.PayModeBean;

/**
 * 功能描述：新的支付方式选择适配器
 */
public class NewPayModeAdapter extends BaseQuickAdapter<PayModeBean, BaseViewHolder> {
    public NewPayModeAdapter(int layoutResId) {
        super(layoutResId);
    }

    public interface OnPayModeSelectListener {
        void onPayModeSelected(PayModeBean payModeBean);
    }

    /**
     * Held in a public field and called without a null check, so it has to be set before the first
     * row is tapped.
     */
    public OnPayModeSelectListener payModeListener;

    @Override
    public void convert(@NonNull BaseViewHolder helper, final PayModeBean item) {
        ImageView ivPayModeIcon = helper.getView(R.id.pay_mode_icon);
        TextView tvPayModeText = helper.getView(R.id.pay_mode_text);
        View payBgView = helper.getView(R.id.pay_bg_view);
        ImageView ivCheckIcon = helper.getView(R.id.check_icon);

        tvPayModeText.setText(item.getName());
        // Only these two exact names set an icon; any other name leaves whatever icon the reused
        // row view last showed.
        switch (item.getName()) {
            case "微信支付":
                ivPayModeIcon.setImageResource(R.drawable.weixin_pay_icon);
                break;
            case "支付宝支付":
                ivPayModeIcon.setImageResource(R.drawable.ali_pay);
                break;
        }

        if (item.selected) {
            //选中了就更换背景
            if (item.getName().equals("微信支付")) {
                tvPayModeText.setTextColor(Color.parseColor("#42B736"));
                payBgView.setBackgroundResource(R.drawable.bg_1296db_weixin_yse_5);
                ivCheckIcon.setImageResource(R.drawable.weixin_select_icon);
            } else {
                tvPayModeText.setTextColor(Color.parseColor("#1296DB"));
                payBgView.setBackgroundResource(R.drawable.bg_1296db_zfb_yse_5);
                ivCheckIcon.setImageResource(R.drawable.zhifubao_select_icon);
            }
            ivCheckIcon.setVisibility(View.VISIBLE);
        } else {
            // The unselected branch resets background, text colour and check visibility, so a
            // reused view never keeps a previous row's selected look.
            payBgView.setBackgroundResource(R.drawable.bg_ffffff_8);
            tvPayModeText.setTextColor(Color.parseColor("#2B3644"));
            ivCheckIcon.setVisibility(View.GONE);
        }
        tvPayModeText.setTextSize(14);
        // The lambda captures the item bound here, so a click reports the row's current data to
        // onPayModeClick.
        helper.itemView.setOnClickListener(view -> onPayModeClick(item, view));
    }

    public void setOnPayModeSelectListener(OnPayModeSelectListener callback) {
        this.payModeListener = callback;
    }

    /**
     * 点击不同的支付方式去更新item
     */
    private void onPayModeClick(PayModeBean item, View view) {
        // Passes the tapped item straight through; it throws if no listener was registered.
        payModeListener.onPayModeSelected(item);
    }
}
