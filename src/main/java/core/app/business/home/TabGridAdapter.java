/*
 * Binds a list of TabItem entries to grid cells of icon and title, and forwards each cell tap to
 * one listener as the tapped entry's id.
 */
package core.app.business.home;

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

/**
 * The home feature grid. A tap reports the entry's TabItem id, not its position.
 */
public class TabGridAdapter extends RecyclerView.Adapter<TabGridAdapter.Holder> {
    private final Context context;
    private ArrayList<TabItem> items = new ArrayList<>();
    private OnTabClickListener listener;

    public TabGridAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<TabItem> items) {
        // Keeps the caller's list itself and redraws every cell; later changes to that list need
        // another setItems or notify call to show.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_home_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TabItem item = items.get(position);
        holder.icon.setImageResource(item.drawableRes);
        holder.title.setText(item.title);
        // The item is captured at bind time but the listener is read at tap time, so a setListener
        // after the grid is shown still takes effect.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.clickItem(item.id);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the icon and title views once per inflated cell, so rebinding only sets their
     * contents.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_home_tab_icon);
            title = itemView.findViewById(R.id.tv_home_tab_title);
        }
    }

    public interface OnTabClickListener {
        void clickItem(int tabItemId);
    }
}
