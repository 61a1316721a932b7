package app.voice.business.floatview.effect;

import android.view.View;

import com.jyvoice.elite.R;

import java.util.List;

import app.base.BaseListAdapter;
import app.core.util.FileUtil;
import app.voice.business.effect.EffectItem;

/**
 * Grid cells of the float effects or backgrounds to choose from; chosen ones carry a mark. A
 * background's name is its sound file, shown without the extension.
 */
public class FloatEffectAdapter extends BaseListAdapter<EffectItem> {

    public FloatEffectAdapter(List<EffectItem> items, int itemLayoutRes) {
        super(items, itemLayoutRes);
    }

    @Override
    public void convert(ViewHolder holder, EffectItem item) {
        holder.setImageResource(R.id.iv_float_effect_icon, item.getIcon());
        holder.setText(R.id.tv_float_effect_name, FileUtil.getFileBaseName(item.getName()));
        holder.setVisibility(R.id.iv_float_effect_checked, item.isSelected() ? View.VISIBLE : View.GONE);
    }
}
