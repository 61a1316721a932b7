/*
 * Shows the free-trial effects as rows of icon and name and reports each tap to one listener. The
 * adapter does not change the highlight itself. The caller reacts to onItemClick and calls
 * setSelectedPosition, which redraws every row so that only the matching row gets the selected
 * background.
 */
package com.mivivel.business.payAhead;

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

import app.voice.business.effect.NormalEffectItem;

/**
 * The free-experience effects: icon and name; the applied one is highlighted.
 */
public class FreeEffectAdapter extends RecyclerView.Adapter<FreeEffectAdapter.Holder> {

    /**
     * Receives the tapped item and its position at the time of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(NormalEffectItem item, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_item_icon);
            name = view.findViewById(R.id.tv_item_text);
        }
    }

    private final Context context;
    /**
     * An empty list at the start makes getItemCount return 0 until setData is called.
     */
    private List<NormalEffectItem> data = new ArrayList<>();
    private OnItemClickListener listener;
    private int selectedPosition = -1;

    public FreeEffectAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is kept as it is, not copied. Later changes to it show only after another
     * notify call.
     */
    public void setData(List<NormalEffectItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** -1 = none. */
    public void setSelectedPosition(int position) {
        // Every row is rebound, so both the old and the new highlight update. For example, moving
        // from 2 to 5 redraws row 2 plain and row 5 selected. Passing -1 clears every highlight.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_icon_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NormalEffectItem item = data.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.name.setText(item.getName());
        // The background is chosen on each bind, because recycled views would otherwise keep
        // another row's highlight.
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.bg_free_effect_selected : R.drawable.bg_free_effect);
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition is read at tap time, not the bound position, so the reported
            // index follows later changes to the list. Taps before setListener do nothing.
            if (listener != null) listener.onItemClick(item, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
