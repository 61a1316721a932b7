/*
 * Binds a list of user quotes into rows inflated from item_user_say, setting an avatar resource
 * and text for each position.
 */
package support.app.feature.mine.vip;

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
 * What users say: avatar beside text.
 */
public class UserSayAdapter extends RecyclerView.Adapter<UserSayAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        Holder(View view) {
            super(view);
            // Same ids as the benefit row holder, found here in item_user_say.
            icon = view.findViewById(R.id.iv_item_icon);
            text = view.findViewById(R.id.tv_item_text);
        }
    }

    private final Context context;
    /**
     * Starts empty, so nothing shows before setItems. The caller's list is kept by reference, and
     * changes to it show on the next redraw.
     */
    private ArrayList<UserSayItem> items = new ArrayList<>();

    public UserSayAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<UserSayItem> items) {
        this.items = items;
        // A full redraw, since the new list need not share any rows with the old one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_user_say, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.icon.setImageResource(items.get(position).avatarRes);
        holder.text.setText(items.get(position).content);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
