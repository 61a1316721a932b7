/*
 * Shows launcher tiles from a list of AppItem. Each bind sets the name, icon and delete mark and
 * wires three listener callbacks. The icon is an installed app's drawable when it has one;
 * otherwise it is a fixed add picture or a generic app picture. setItems and removeItem redraw the
 * whole list, and the listener gets the item's index in the current list at tap time.
 */
package shared.core.module.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;

import java.util.ArrayList;
import java.util.List;

import shared.core.module.launcher.item.AddAppItem;
import shared.core.module.launcher.model.AppItem;
import shared.core.module.launcher.model.InstalledAppItem;

/**
 * Tiles of the real-time launcher: tap opens, long press or the delete mark removes. Listener
 * positions index this adapter's own list, without any header of a wrapping adapter.
 */
public class LaunchpadAdapter extends RecyclerView.Adapter<LaunchpadAdapter.Holder> {
    private final Context context;
    /**
     * Held by reference: setItems stores the caller's list and getItems returns it, so a change
     * made on either side shows here after the next notify.
     */
    private List<AppItem> items = new ArrayList<>();
    private AppClickListener listener;

    public LaunchpadAdapter(Context context) {
        this.context = context;
    }

    public void setAppClickListener(AppClickListener listener) {
        this.listener = listener;
    }

    public List<AppItem> getItems() {
        return items;
    }

    public void setItems(List<AppItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void removeItem(AppItem item) {
        int index = items.indexOf(item);
        // Removing an item that is not in the list does nothing.
        if (index >= 0) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_launcher_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppItem item = items.get(position);
        holder.name.setText(item.getName());
        if (item instanceof InstalledAppItem && ((InstalledAppItem) item).icon != null) {
            holder.icon.setImageDrawable(((InstalledAppItem) item).icon);
        } else {
            // The add tile gets the add picture; any other tile without an icon gets the generic
            // app picture.
            holder.icon.setImageResource(item instanceof AddAppItem ? R.drawable.ic_launcher_add : R.drawable.ic_launcher_app);
        }
        // Built-in tiles and the add tile cannot be deleted, so their mark is hidden.
        holder.delete.setVisibility(item.isBuiltIn() || item instanceof AddAppItem ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The index is looked up at tap time, not captured at bind, so it stays right after a
            // removal shifts items. It is -1 if the item has since left the list.
            if (listener != null) listener.onAppClick(items.indexOf(item), item);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onAppLongClick(items.indexOf(item), item);
            // Returning true consumes the long press, so a click does not fire as well.
            return true;
        });
        holder.delete.setOnClickListener(v -> {
            if (listener != null) listener.onAppDeleteClick(items.indexOf(item), item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Views are found once per inflated tile and reused on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final View delete;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_launcher_icon);
            name = itemView.findViewById(R.id.tv_launcher_name);
            delete = itemView.findViewById(R.id.iv_launcher_delete);
        }
    }

    public interface AppClickListener {
        void onAppClick(int position, AppItem item);

        void onAppLongClick(int position, AppItem item);

        void onAppDeleteClick(int position, AppItem item);
    }
}
