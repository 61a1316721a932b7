/*
 * Binds a list of effects into grid cells and tracks one selected position. A tap first goes to
 * the listener, and the tapped position becomes selected only when the listener returns true.
 * Changing the selection rebinds every cell, so the old highlight clears. The RecyclerView the
 * adapter is attached to is kept so that the listener receives the parent view.
 */
package com.mivivel.feature.effect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;

import java.util.List;

import app.voice.business.effect.EffectItem;

/**
 * Grid of effects: icon, name and a VIP tag. A tap the listener accepts (returns true) becomes
 * the selected cell.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {

    public interface EffectItemClickListener {
        boolean onItemClick(RecyclerView parent, View itemView, int position, EffectItem item);
    }

    private final Activity activity;
    private List<? extends EffectItem> items;
    private final EffectItemClickListener listener;
    private RecyclerView recyclerView;
    /**
     * Starts at 0, so the first cell shows as selected until it is changed; the value is not
     * checked against the list size.
     */
    private int selectedPosition;

    public EffectAdapter(Activity activity, List<? extends EffectItem> items, EffectItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full rebind is used because both the old and the new selected cells must refresh their
        // selected state.
        notifyDataSetChanged();
    }

    public void updateData(List<? extends EffectItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept so that clicks can pass the parent to the listener; it stays null until the adapter
        // is attached.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EffectItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.name.setText(item.getName());
        holder.vip.setVisibility(item.isVipLocked() ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Reads the live position rather than the bound one, because the holder may have moved
            // since it was bound; NO_POSITION means the cell is being removed, and the tap is then
            // ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null
                    && listener.onItemClick(recyclerView, v, pos, items.get(pos))) {
                setSelectedPosition(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView vip;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_effect_icon);
            name = view.findViewById(R.id.tv_effect_name);
            vip = view.findViewById(R.id.tv_effect_vip);
        }
    }
}
