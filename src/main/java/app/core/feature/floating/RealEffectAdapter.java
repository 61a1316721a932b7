/*
 * Lists real-time effect names in a grid with one highlighted cell, whose index the caller
 * supplies. A tap stores the row's current adapter position, redraws all rows so the highlight
 * moves, and then reports that index to the listener. The names list is held by reference, not
 * copied.
 */
package app.core.feature.floating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;

import java.util.List;

/**
 * Grid of the real-time effect names; one is selected at a time.
 */
public class RealEffectAdapter extends RecyclerView.Adapter<RealEffectAdapter.Holder> {
    private final Context context;
    private final List<String> names;
    private int selectedIndex;
    private Listener listener;

    /**
     * selectedIndex is not checked against names; a value outside 0 to size-1, such as -1, leaves
     * every cell unselected.
     */
    public RealEffectAdapter(Context context, List<String> names, int selectedIndex) {
        this.context = context;
        this.names = names;
        this.selectedIndex = selectedIndex;
    }

    public void setSelectListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_float_real_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(names.get(position));
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) {
                // Only the index is passed, so the caller maps it back itself; for example, index
                // 2 means names.get(2).
                listener.onSelect(selectedIndex);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_real_effect_name);
        }
    }

    public interface Listener {
        void onSelect(int effectIndex);
    }
}
