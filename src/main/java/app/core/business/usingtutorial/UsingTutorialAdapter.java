/*
 * Binds each UsingTutorialItem to a row of the given layout, setting only the title, resolved from
 * its string resource through the row view's context; the item's picture is not bound here.
 */
package app.core.business.usingtutorial;

import com.jyvoice.elite.R;

import java.util.ArrayList;

import app.base.BaseListAdapter;

/**
 * Rows of the usage guide list: each shows its title.
 */
public class UsingTutorialAdapter extends BaseListAdapter<UsingTutorialItem> {

    /**
     * Starts with a fresh empty list of its own.
     */
    public UsingTutorialAdapter(int layoutRes) {
        super(new ArrayList<>(), layoutRes);
    }

    @Override
    public void convert(ViewHolder holder, UsingTutorialItem item) {
        holder.setText(R.id.tv_using_tutorial_title, holder.getConvertView().getContext().getString(item.getTitleRes()));
    }
}
