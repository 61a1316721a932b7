/*
 * Recycler adapter for a grid of voice packages: each row shows the title, loads its icon from the
 * item's URL with Glide, and shows a lock badge decided by updateItem. setData copies the given
 * entries into the adapter's own list, so later changes to the caller's list do not show.
 * updateItem is public so a caller can redraw one row's badge after an unlock without rebinding
 * it.
 */
package app.common.business.voicepackage.anchor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jyvoice.elite.R;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;

import java.util.ArrayList;
import java.util.List;

import app.common.util.DateCacheUtil;
import core.app.business.account.AccountManager;

/**
 * 语音包三列网格：图标、名称和锁标
 */
public class VoicePackAnchorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<VoicePackAnchorItem> items = new ArrayList<>();

    public VoicePackAnchorAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<VoicePackAnchorItem> data) {
        // Cleared first so a null list leaves an empty grid.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Redraws the lock badge: locked while the item needs VIP and no 12-hour ad unlock runs. */
    public void updateItem(View itemView, VoicePackAnchorItem item) {
        // With no stored time getTime gives 0, so now minus 0 is far past 12 hours and the badge
        // shows; an ad unlock stored 5 hours ago gives 5 < 12 and hides it.
        boolean locked = !item.isUnlocked && AccountManager.getInstance().needsVip()
                && !DateCacheUtil.isWithinHours(12, DateCacheUtil.getTime("cur_time_date" + item.id));
        itemView.findViewById(R.id.iv_anchor_lock).setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_anchor_grid, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VoicePackAnchorItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_anchor_title)).setText(item.title);
        ImageView icon = holder.itemView.findViewById(R.id.iv_anchor_icon);
        Glide.with(icon).load(item.iconURL).into(icon);
        updateItem(holder.itemView, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
