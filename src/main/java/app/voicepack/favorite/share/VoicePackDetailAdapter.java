/*
 * Shows the rows of a voice pack's detail list and routes each row's buttons to an
 * OnVoicePackActionListener. Lists of eight or more items get one extra footer row after the last
 * item, so getCount, getItemViewType and getView must agree on that threshold. Each bound row
 * fills in its serial, title, duration and favorite icon, and points its horizontal RecyclerView
 * at one ShareIconAdapter built on the first bind over the icons list. Which row shows its
 * send-package panel follows selectedSerial, so changing that field and refreshing the list moves
 * the panel.
 */
package app.voicepack.favorite.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.business.ixrilio.detail.VoicePackDetailItem;

import app.base.BaseListAdapter;
import app.core.resource.ResourceText;
import app.share.model.ShareAppItem;

import java.util.ArrayList;
import java.util.List;

public class VoicePackDetailAdapter extends BaseListAdapter<VoicePackDetailItem> {

    public int layoutId;
    public OnVoicePackActionListener listener;
    public RecyclerView recyclerView;
    /**
     * Serial of the row whose send-package panel is shown; at -1 every panel stays hidden as long
     * as no item has that serial.
     */
    public int selectedSerial = -1;
    /**
     * Built in convert on the first bind and then reused by every row; the current listener is
     * handed to it on each bind.
     */
    public ShareIconAdapter iconAdapter;
    public List<ShareAppItem> icons = new ArrayList<>();

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 决定item是脚部还是普通item
     */
    @Override
    public int getItemViewType(int position) {
        // Below eight items there is no footer, so every position is an ordinary row.
        if(getItems().size()<8){
            return 0;
        }
        // With eight or more items, the position one past the last item (e.g. 8 for 8 items) is
        // the footer, type 1.
        if(position==getItems().size()){
            return 1;
        }
        return 0;
    }

    // 8 条及以上时多出一个脚部
    @Override
    public int getCount() {
        // A null item list counts as 0 rows; e.g. 7 items give 7 rows and 8 items give 9.
        return getItems() == null ? 0 : getItems().size()<8?getItems().size():getItems().size() + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Ordinary rows reuse views through ViewHolder.get with the layout given to the
        // constructor; the footer uses its own layout.
        if(getItemViewType(position)==0){
            ViewHolder viewHolder = ViewHolder.get(parent.getContext(), convertView, parent, layoutId, position);
            convert(viewHolder,getItem(position));
            convertView = viewHolder.getConvertView();
            return convertView;
        }else{
            FooterViewHolder holder;
            // A recycled footer view already carries its holder as its tag, so only a fresh view
            // is inflated.
            if(convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_voice_footer, parent, false);
                holder = new FooterViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (FooterViewHolder) convertView.getTag();
            }
            return convertView;
        }
    }

    public class FooterViewHolder {

        public FooterViewHolder(View view) {

            TextView tvShow = (TextView) view.findViewById(R.id.tv_footer_show);

        }
    }

    /**
     * layoutId is kept for getView's ViewHolder.get; icons replaces the empty default list and is
     * the list the shared icon adapter is built over.
     */
    public VoicePackDetailAdapter(ArrayList<VoicePackDetailItem> datas, int layoutId,List<ShareAppItem> icons) {
        super(datas, layoutId);
        this.layoutId = layoutId;
        this.icons = icons;
    }

    @Override
    public void convert(ViewHolder holder, final VoicePackDetailItem item) {
        // Every bind marks the item as a favorite, so a toggle made with the favorite button lasts
        // only until the row is bound again.
        item.isFavorite = true;
        setFavoriteIcon(holder,item);
        holder.setText(R.id.tv_serial,item.getSerial()+" ");
        holder.setText(R.id.tv_package_voice_title, item.title);
        holder.setText(R.id.tv_package_voice_duration, formatDuration(item.playTime));
        holder.setText(R.id.tv_package_voice_duration, formatDuration(item.playTime));
        // Every row shares one ShareIconAdapter over the icons list, so adding or removing in one
        // row notifies every row. The recyclerView field ends up holding the last bound row's.
        recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Only the first bind builds the adapter, so all rows show the same icons list.
        if (iconAdapter == null) {
            iconAdapter = new ShareIconAdapter(icons);
        }
        iconAdapter.setListener(listener);
        recyclerView.setAdapter(iconAdapter);

        // Both branches hide rl_send; the selectedSerial check at the end of convert sets
        // rl_sendvoicePackage again, so that check decides what shows.
        if (item.isExpandable) {
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendvoicePackage, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendvoicePackage, View.GONE);
        }

        // 播放
        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(item, holder);
                }
            }
        });

        //收藏
        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and the icon redrawn before the listener is told, with the
                // position given by getItemPosition.
                item.isFavorite = !item.isFavorite;
                setFavoriteIcon(holder,item);
                if (listener != null) {
                    // onFavoriteClick declares CloneNotSupportedException, so it has to be caught
                    // here; it is only printed.
                    try {
                        listener.onFavoriteClick(item,getItemPosition(item));
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendClick(item);
                }
            }
        });

        holder.setOnClickListener(R.id.iv_send_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This icon passes share platform 1; the next one passes 0.
                listener.onShareClick(item,1);
            }
        });

        holder.setOnClickListener(R.id.iv_send_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(item,0);
            }
        });



        //发送音包
        RelativeLayout rl_sendvoicePackage = (RelativeLayout) holder.getView(R.id.rl_sendvoicePackage);


        // Runs after the isExpandable branch, so only the row whose serial equals selectedSerial
        // ends with its panel visible.
        if (item.getSerial() == selectedSerial) {
            rl_sendvoicePackage.setVisibility(View.VISIBLE);
        } else {
            rl_sendvoicePackage.setVisibility(View.GONE);
        }
    }

    /**
     * A zero duration returns fixed text without reading any string resource.
     */
    public final String formatDuration(int duration) {
        if (duration == 0) {
            return "时长 \t:\t 00:00";
        }
        // The first format argument is duration / 60 and the second duration % 60; e.g. 125 gives
        // 2 and 5, and since 5 is under 10 the short resource is used, while 130 gives 2 and 10
        // and the other resource.
        int sec = duration / 60;
        int min = duration % 60;

        if (min < 10) {
            return String.format(ResourceText.getString(R.string.voice_package_play_time_short), sec, min);
        } else {
            return String.format(ResourceText.getString(R.string.voice_package_play_time), sec, min);
        }

    }

    public void setListener(OnVoicePackActionListener listener) {
        this.listener = listener;
    }

    public final void setFavoriteIcon(ViewHolder holder, VoicePackDetailItem item) {
        if (item.isFavorite) {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite_highlight);
        } else {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite);
        }
    }

    /**
     * Shows stop while item.isPlay is set and play otherwise; convert does not call it, so the
     * play state is drawn only where a caller passes a row's holder.
     */
    public void setPlayIcon(ViewHolder holder, VoicePackDetailItem item) {
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    /**
     * The row buttons use onPlayClick, onSendClick, onShareClick with an item and onFavoriteClick;
     * the same listener is also handed to the shared ShareIconAdapter.
     */
    public interface OnVoicePackActionListener {
        void onPlayClick(VoicePackDetailItem item,ViewHolder holder);
        void onSendClick(VoicePackDetailItem item);
        void onShareClick(VoicePackDetailItem item,int sharePlatform);
        void onFavoriteClick(VoicePackDetailItem item, int position) throws CloneNotSupportedException;
        void onShareClick(String packageName);
        void deleteAPP(int index);
    }
}
