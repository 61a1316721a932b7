/*
 * Binds Voice rows and hands each button tap to one ItemListener. The play button's icon follows
 * the voice's playing state through updateItem, which callers can rerun on the holder they get
 * from onPlayClick.
 */
package core.app.business.mine.voice;

import android.widget.ImageView;

import com.jyvoice.elite.R;

import java.util.List;

import app.base.BaseListAdapter;
import app.share.model.ShareAppItem;

/**
 * Rows of my voices: name, play / stop, send, delete and upload.
 */
public class MineVoiceAdapter extends BaseListAdapter<Voice> {

    public interface ItemListener {
        void onPlayClick(BaseListAdapter.ViewHolder holder, Voice item);

        void onSendClick(Voice item);

        void onDeleteClick(Voice item, int position);

        void onUploadClick(Voice item);
    }

    private final List<ShareAppItem> shareApps;
    private ItemListener listener;

    /** shareApps: the send targets; the send button shows the first one's icon. */
    public MineVoiceAdapter(List<Voice> voices, int layoutRes, List<ShareAppItem> shareApps) {
        super(voices, layoutRes);
        this.shareApps = shareApps;
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolder holder, Voice item) {
        holder.setText(R.id.tv_mine_voice_name, item.getFileName());
        updateItem(holder, item);
        // With no share targets, the send button keeps the icon from its layout.
        if (!shareApps.isEmpty()) {
            ((ImageView) holder.getView(R.id.iv_mine_voice_send)).setImageDrawable(shareApps.get(0).getAppIcon());
        }
        holder.setOnClickListener(R.id.iv_mine_voice_play, v -> {
            // The holder is passed along so the listener can call updateItem on this row once
            // playback starts or stops.
            if (listener != null) listener.onPlayClick(holder, item);
        });
        holder.setOnClickListener(R.id.iv_mine_voice_send, v -> {
            if (listener != null) listener.onSendClick(item);
        });
        holder.setOnClickListener(R.id.tv_mine_voice_delete, v -> {
            // The position is looked up at tap time rather than captured at bind time.
            if (listener != null) listener.onDeleteClick(item, getItemPosition(item));
        });
        holder.setOnClickListener(R.id.tv_mine_voice_upload, v -> {
            if (listener != null) listener.onUploadClick(item);
        });
    }

    /** Shows the row's play or stop icon for the voice's state. */
    public void updateItem(ViewHolder holder, Voice item) {
        // Only the play icon is touched, so a row can be refreshed without rebinding its name or
        // listeners.
        holder.setImageResource(R.id.iv_mine_voice_play,
                item.isPlaying() ? R.drawable.ic_mine_voice_stop : R.drawable.ic_mine_voice_play);
    }
}
