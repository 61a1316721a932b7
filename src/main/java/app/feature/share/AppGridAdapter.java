/*
 * Shows one page of a shared app list in a grid by mapping page positions onto the slice that
 * starts at pageIndex*pageSize. Item ids and click reports use the index in the full list, not the
 * index on the page.
 */
package app.feature.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jyvoice.elite.R;

import java.util.ArrayList;

import app.core.module.share.AppInfoItem;

/**
 * One page of the share grid: tiles pageIndex*pageSize up to pageSize of them.
 */
public class AppGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppInfoItem> all;
    private final int start;
    private final int count;
    private final AppClickListener listener;

    public interface AppClickListener {
        void onAppClicked(int position, AppInfoItem current);
    }

    public AppGridAdapter(Context context, ArrayList<AppInfoItem> all, int pageIndex, int pageSize, AppClickListener listener) {
        this.context = context;
        this.all = all;
        this.start = pageIndex * pageSize;
        // Clamps the page to what is left. With 10 items and pageSize 8, page 0 has 8 tiles, page
        // 1 has min(8, 2) = 2, and page 2 has max(0, -6) = 0.
        this.count = Math.max(0, Math.min(pageSize, all.size() - start));
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public AppInfoItem getItem(int position) {
        return all.get(start + position);
    }

    @Override
    public long getItemId(int position) {
        return start + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_app_grid, parent, false);
        }
        AppInfoItem app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getName());
        // The click listener is replaced on each bind, so a recycled view reports the item it now
        // shows. The listener is called without a null check, so it must be set.
        convertView.setOnClickListener(v -> listener.onAppClicked(start + position, app));
        return convertView;
    }
}
