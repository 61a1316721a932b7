/*
 * Recycler adapter listing apps already added, one row per AppItem with its name and an uninstall
 * control. A tap on that control passes the row's AppItem to the listener; removeItem drops an
 * entry and redraws. The list given to the constructor is kept as is, so the caller and the
 * adapter share the same entries.
 */
package app.clone.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;

import java.util.List;

import shared.core.module.launcher.model.AppItem;

/**
 * Rows of the apps already in the space, each with an uninstall button.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    private final Context context;
    private final List<AppItem> items;
    private OnUninstallClickListener listener;

    public AppListAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnUninstallClickListener(OnUninstallClickListener listener) {
        this.listener = listener;
    }

    public void removeItem(AppItem item) {
        // Removes the first entry equal to item by equals; when none matches nothing is removed,
        // yet every row is still redrawn.
        items.remove(item);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_added_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppItem item = items.get(position);
        holder.name.setText(item.getName());
        // The item is captured at bind, so the listener gets the entry this row was last bound to.
        holder.uninstall.setOnClickListener(v -> {
            if (listener != null) listener.onUninstall(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View uninstall;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_added_app_name);
            uninstall = itemView.findViewById(R.id.tv_added_app_uninstall);
        }
    }

    public interface OnUninstallClickListener {
        void onUninstall(AppItem item);
    }
}
