/*
 * Recycler adapter for the mine tab's other entries: each row shows an icon, a title from a string
 * resource, and a sub-text line only when the entry has one. Taps pass the bound MineItem to the
 * listener, which decides what its action does.
 */
package app.core.business.mine;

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
 * The mine tab's grid of other entries; a tap hands the entry to the listener.
 */
public class MineOthersAdapter extends RecyclerView.Adapter<MineOthersAdapter.Holder> {
    private final Context context;
    private final ArrayList<MineItem> items;
    private OnItemClickListener listener;

    public MineOthersAdapter(Context context, ArrayList<MineItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_mine_other, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MineItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        // titleRes is a string resource id, so the int overload of setText looks the text up.
        holder.title.setText(item.titleRes);
        holder.subText.setText(item.subText);
        // Hidden when null so a blank line takes no space; setting it on every bind also resets a
        // recycled row that showed another entry's text.
        holder.subText.setVisibility(item.subText == null ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // With no listener set, taps do nothing.
            if (listener != null) listener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subText;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_mine_item_icon);
            title = itemView.findViewById(R.id.tv_mine_item_title);
            subText = itemView.findViewById(R.id.tv_mine_item_sub);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MineItem item);
    }
}
