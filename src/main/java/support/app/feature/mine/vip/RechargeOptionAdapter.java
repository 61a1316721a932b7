/*
 * Shows plan cards from a list of PurchaseVipItem. A tap reports the card's adapter position to
 * the listener, which decides whether to call setSelectedPosition. The selection is kept both in
 * selectedPosition and in each item's isChecked flag, and binding reads only the flag.
 */
package support.app.feature.mine.vip;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.business.mine.purchasevip.PurchaseVipItem;

import java.util.ArrayList;

/**
 * The plans in a row of cards; the checked one is highlighted.
 */
public class RechargeOptionAdapter extends RecyclerView.Adapter<RechargeOptionAdapter.Holder> {

    public interface OnItemClickListener {
        void onClickItem(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, price, desc;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_option_name);
            price = view.findViewById(R.id.tv_option_price);
            desc = view.findViewById(R.id.tv_option_desc);
        }
    }

    private final Context context;
    private final OnItemClickListener listener;
    private ArrayList<PurchaseVipItem> items = new ArrayList<>();
    /**
     * -1 means no card is selected. getSelectedPosition returns this value; it is not derived from
     * the flags.
     */
    private int selectedPosition = -1;

    public RechargeOptionAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(ArrayList<PurchaseVipItem> items) {
        // selectedPosition and the isChecked flags are not reset, so new items keep whatever flags
        // they carry.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Example: with three items and position 1, the flags become false, true, false. A
        // position of -1, or one out of range, clears every flag.
        for (int i = 0; i < items.size(); i++) items.get(i).isChecked = i == position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public PurchaseVipItem getItem(int position) {
        // Throws for a position outside the list, unlike the presenter's getItemAt.
        return items.get(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_recharge_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PurchaseVipItem item = items.get(position);
        holder.name.setText(item.getName());
        // The price text is the unit symbol followed by the price as given, with no formatting.
        holder.price.setText(item.getUnitSymbol() + item.getPrice());
        holder.desc.setText(item.getDiscountDesc());
        holder.itemView.setBackgroundResource(item.isChecked ? R.drawable.bg_recharge_option_checked : R.drawable.bg_recharge_option);
        // The checked card's price gets one color and every other card's price gets the other.
        holder.price.setTextColor(item.isChecked ? Color.parseColor("#FFE8473C") : Color.parseColor("#FF2B3644"));
        // The position is read at tap time, so it follows moves. It can be
        // RecyclerView.NO_POSITION while the card is being removed.
        holder.itemView.setOnClickListener(v -> listener.onClickItem(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
