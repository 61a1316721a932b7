/*
 * Recycler adapter for the apps offered for adding: each row shows the app's name and icon, plus a
 * check mark when its position is in the selected list. Selection is kept as row indices, changed
 * through setSelected or toggleSelected, and each change redraws every row. A row tap goes to the
 * listener: onSelect decides, and only when it returns true is onInstall called with that row's
 * entry.
 */
package app.clone.select;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.main.business.clone.model.AppEntry;

/**
 * Rows of apps that can be added to the space; a tap on a selectable row asks to install it.
 * Selected rows carry a mark.
 */
public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.Holder> {
    private final Context context;
    private List<AppEntry> list = new ArrayList<>();
    /**
     * Selected row positions, not entries; each index appears at most once because setSelected
     * removes before it adds.
     */
    private final ArrayList<Integer> selected = new ArrayList<>();
    private AppActionListener listener;

    // selectFrom names the APK folder the rows come from; rows show the same either way.
    public AppGridAdapter(Context context, File selectFrom) {
        this.context = context;
    }

    public void setSelectionListener(AppActionListener listener) {
        this.listener = listener;
    }

    public void saveInstanceState(Bundle outState) {
        outState.putIntegerArrayList("selected_indices", selected);
    }

    public void setList(List<AppEntry> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<AppEntry> getList() {
        return list;
    }

    public void setSelected(int index, boolean select) {
        // Integer.valueOf makes this remove the value, not the element at that position: with
        // selected [3, 0], setSelected(0, false) leaves [3], where remove(0) would drop the 3.
        selected.remove(Integer.valueOf(index));
        if (select) selected.add(index);
        notifyDataSetChanged();
    }

    public void toggleSelected(int index) {
        setSelected(index, !selected.contains(index));
    }

    public boolean isIndexSelectable(int index) {
        return index >= 0 && index < list.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_select_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppEntry entry = list.get(position);
        holder.name.setText(entry.name);
        try {
            // The icon comes from the installed package; when no package of that name is
            // installed, the default launcher icon is shown instead.
            holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(entry.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            holder.icon.setImageResource(R.drawable.ic_launcher_app);
        }
        holder.check.setVisibility(selected.contains(position) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, so it points at the row's
            // current place if rows moved since binding.
            int index = holder.getAdapterPosition();
            if (listener != null && listener.onSelect(index)) {
                listener.onInstall(list.get(index), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final View check;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_select_app_icon);
            name = itemView.findViewById(R.id.tv_select_app_name);
            check = itemView.findViewById(R.id.iv_select_app_check);
        }
    }

    public interface AppActionListener {
        void onInstall(AppEntry item, int position);

        boolean onSelect(int position);
    }
}
