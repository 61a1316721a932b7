/*
 * Binds settings rows from SettingItem fields and forwards switch taps to a SettingListener. The
 * listener calls updateItemState to store and show the new state; the adapter never flips a switch
 * on its own.
 */
package app.voice.business.setting;

import android.view.View;

import com.jyvoice.elite.R;

import java.util.ArrayList;

import app.base.BaseListAdapter;

/**
 * Rows of a settings list. A tap on a row's switch goes to the SettingListener, which decides the
 * new state.
 */
public class SettingAdapter extends BaseListAdapter<SettingItem> {
    private SettingListener listener;

    public SettingAdapter(int itemLayoutRes) {
        super(new ArrayList<>(), itemLayoutRes);
    }

    public void setListListener(SettingListener listener) {
        this.listener = listener;
    }

    /**
     * holder may be null; then only the item changes, and the rebind from notifyDataSetChanged
     * shows the new state.
     */
    public void updateItemState(ViewHolder holder, SettingItem item, boolean checked) {
        item.setChecked(checked);
        if (holder != null) {
            holder.getView(R.id.iv_setting_switch).setSelected(checked);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, SettingItem item) {
        holder.setImageResource(R.id.iv_setting_icon, item.iconRes);
        holder.setText(R.id.tv_setting_title, holder.getConvertView().getContext().getString(item.titleRes));
        holder.setText(R.id.tv_setting_subtitle, item.subtitle);
        // The subtitle shows only when showSubtitle is set and subtitle is non-null.
        holder.setVisibility(R.id.tv_setting_subtitle, item.showSubtitle && item.subtitle != null ? View.VISIBLE : View.GONE);
        holder.setVisibility(R.id.iv_setting_switch, item.hasSwitch ? View.VISIBLE : View.GONE);
        holder.getView(R.id.iv_setting_switch).setSelected(item.isChecked());
        holder.setOnClickListener(R.id.iv_setting_switch, v -> {
            // The position is looked up at tap time, so it stays right after the list changes;
            // with no listener set, the tap does nothing.
            if (listener != null) listener.onSwitchButtonClick(item, getItemPosition(item), holder);
        });
    }

    public interface SettingListener {
        void onSwitchButtonClick(SettingItem item, int position, ViewHolder holder);
    }
}
