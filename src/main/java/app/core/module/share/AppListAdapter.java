/*
 * Binds AppInfoItem rows into a layout the caller chooses, which must contain views with the icon
 * and name ids used in getView, so one adapter can back rows of different styles.
 */
package app.core.module.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jyvoice.elite.R;

import java.util.ArrayList;

/**
 * The installed apps a voice can be shared to: icon and name per row.
 */
public class AppListAdapter extends BaseAdapter {
    private final ArrayList<AppInfoItem> apps;
    private final int itemLayoutRes;

    public AppListAdapter(ArrayList<AppInfoItem> apps, int itemLayoutRes) {
        this.apps = apps;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfoItem getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when the list above it changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; a reused row has both views set again
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        }
        // A null icon clears the image, as for selected apps whose icons are not stored.
        AppInfoItem app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getName());
        return convertView;
    }
}
