/*
 * Binds the favourites MenuItem list to a horizontal strip and keeps one selected index. A tap
 * stores the new index, redraws all rows so the highlight moves, and reports the index to the
 * listener. The list is held by reference, so changes made by the caller show after a notify.
 */
package app.core.feature.floating;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jyvoice.elite.R;

import java.util.ArrayList;

/**
 * Horizontal menu of the float panel's favourites; the first entry starts selected.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {
    private final Context context;
    private final ArrayList<MenuItem> items;
    /**
     * Starts at 0 rather than -1, so an entry is selected before any tap.
     */
    private int selectedIndex = 0;
    private OnMenuSelectListener listener;

    public MenuAdapter(Context context, ArrayList<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnMenuSelectListener(OnMenuSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_float_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MenuItem item = items.get(position);
        holder.title.setText(item.title);
        // Only a non-null, all-digit string is treated as a resource id; for example, "12345"
        // becomes setImageResource(12345). Anything else, null included, is handed to Glide with
        // the anchor drawable as the placeholder.
        if (item.icon != null && TextUtils.isDigitsOnly(item.icon)) {
            holder.icon.setImageResource(Integer.parseInt(item.icon));
        } else {
            Glide.with(context).load(item.icon).placeholder(R.drawable.ic_float_menu_anchor).into(holder.icon);
        }
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
            // The listener gets the index, not the MenuItem, and maps it back to its own list.
            if (listener != null) listener.onMenuSelect(selectedIndex);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_float_menu_icon);
            title = itemView.findViewById(R.id.tv_float_menu_title);
        }
    }

    public interface OnMenuSelectListener {
        void onMenuSelect(int menuIndex);
    }
}
