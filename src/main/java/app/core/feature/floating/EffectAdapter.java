/*
 * Shows EffectItem icons and names in a RecyclerView grid and tracks one selected position. The
 * selection starts at -1, so nothing is highlighted at first. A tap stores the cell's position,
 * rebinds every row so only that cell is marked, and passes the tapped item to the listener. The
 * item list is the caller's own, not copied, so the caller must notify the adapter after changing
 * it.
 */
package app.core.feature.floating;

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

import app.voice.business.effect.EffectItem;

/**
 * Effect or background grid of the float panel's record page; a tap selects one item.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {
    private final Context context;
    private final ArrayList<EffectItem> items;
    /**
     * -1 means no selection; any other value is an index into items.
     */
    private int selectedPosition = -1;
    private OnSelectListener listener;

    public EffectAdapter(Context context, ArrayList<EffectItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_float_panel_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EffectItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.name.setText(item.getName());
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition gives the row's current index rather than the position captured
            // at bind time, which may be out of date after the list changes.
            selectedPosition = holder.getAdapterPosition();
            // A full refresh also clears the highlight on the previously selected cell.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSelect(items.get(selectedPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_panel_effect_icon);
            name = itemView.findViewById(R.id.tv_panel_effect_name);
        }
    }

    public interface OnSelectListener {
        void onSelect(EffectItem item);
    }
}
