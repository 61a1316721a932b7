/*
 * Shows favorite anchor items in a RecyclerView, followed by one extra tile for adding more. Both
 * kinds of tile report taps through a single OnItemClickListener. getItemViewType picks the kind
 * from the position, onCreateViewHolder inflates the matching layout, and onBindViewHolder binds
 * the data and click handlers. The constructor stores the caller's list itself, so a caller that
 * changes that list must also notify the adapter.
 */
package app.voicepack.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jyvoice.elite.R;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import core.app.util.DisplayUtil;

import java.util.List;

public class FavoriteAnchorAdapter extends RecyclerView.Adapter {

    public List<VoicePackAnchorItem> items;
    public Context context;

    /**
     * Callbacks for the two tile kinds: onItemClick receives the tapped favorite, and onAddClick
     * fires for the trailing add tile.
     */
    public interface OnItemClickListener{
        void onItemClick(VoicePackAnchorItem item);
        void onAddClick();
    }

    public FavoriteAnchorAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(FavoriteAnchorAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public FavoriteAnchorAdapter(Context context, List<VoicePackAnchorItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a favorite row and any other type is the add tile, matching the two
        // values getItemViewType returns.
        if(viewType==0){
            View view = LayoutInflater.from(context).inflate(R.layout.item_favorite_package,parent,false);
            return new ItemViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.view_add_favorite_item,parent,false);
            return new AddViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The click lambda captures the item bound here, so a recycled holder reports whichever
        // item it was most recently bound to.
        if(getItemViewType(position)==0){
            VoicePackAnchorItem item = items.get(position);
            ItemViewHolder vH = ((FavoriteAnchorAdapter.ItemViewHolder)holder);
            // Icons are loaded with corners rounded to 15 dp, converted to pixels for the screen
            // density.
            Glide.with(vH.icon).load(item.iconURL).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dp2px(15f)))).into(vH.icon);
            vH.nameView.setText(item.title);
            vH.layout.setOnClickListener((v)->{
                onItemClicked(item,v);
            });
        }else{
            AddViewHolder vH = ((AddViewHolder)holder);
            vH.layout.setOnClickListener((v) -> {
                onAddClicked(v);
            });
        }
    }

    private void onItemClicked(VoicePackAnchorItem item, View v){
        // Taps that happen before setOnItemClickListener is called are ignored.
        if (listener != null) {
            listener.onItemClick(item);
        }
    }
    private void onAddClicked(View v){
        if(listener!=null){
            listener.onAddClick();
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the add tile, so 3 favorites give 4 positions; a null list shows
        // nothing, not even the add tile.
        return items==null?0:items.size()+1;
    }
    @Override
    public int getItemViewType(int position) {
        // Positions below items.size() are favorites and the one past the end is the add tile;
        // with 3 items, position 3 returns 1.
        if(items!=null){
            if(position<items.size()){
                return 0;
            }
            return 1;
        }
        return 0;
    }

    public class AddViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout layout;

        public AddViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.ll_items);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView nameView;
        public LinearLayout layout;

        public ItemViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.ll_items);
            icon = v.findViewById(R.id.iv_voice_package_icon);
            nameView = v.findViewById(R.id.tv_voice_package_name);
            TextView numView = v.findViewById(R.id.tv_voice_package_num);
        }
    }
}
