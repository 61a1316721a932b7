/*
 * Binds each TutorialItem to a row of the given layout. It sets the title, resolved through the
 * row view's context, and the picture, and shows the content block only while the item is
 * expanded.
 */
package app.core.business.tutorial;

import android.view.View;

import com.jyvoice.elite.R;

import java.util.ArrayList;

import app.base.BaseListAdapter;

/**
 * Help rows: the title, and the picture shown while the row is open.
 */
public class TutorialListAdapter extends BaseListAdapter<TutorialItem> {

    public TutorialListAdapter(int layoutRes) {
        super(new ArrayList<>(), layoutRes);
    }

    @Override
    public void convert(ViewHolder holder, TutorialItem item) {
        holder.setText(R.id.tv_item_tutorial_title, holder.getConvertView().getContext().getString(item.titleRes));
        holder.setImageResource(R.id.iv_item_tutorial_image, item.imageRes);
        // GONE rather than INVISIBLE, so a closed row takes no space for its picture.
        holder.setVisibility(R.id.ll_item_tutorial_content, item.isExpanded() ? View.VISIBLE : View.GONE);
    }
}
