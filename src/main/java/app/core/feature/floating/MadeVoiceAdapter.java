/*
 * Lists MadeVoiceItem rows in the float voice layout, reusing VoiceListAdapter's holder, and names
 * each row after the last path segment of its source URL. It tracks one playing position. A play
 * tap toggles it and reports the item with the state it had before the tap, while a tap on the row
 * itself only reports the item. notifyChanged clears the playing mark and redraws every row.
 */
package app.core.feature.floating;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.business.dub.MadeVoiceItem;

import java.util.ArrayList;

/**
 * Voices of an agreed order in the float panel's favourites, with the same row actions as
 * VoiceListAdapter.
 */
public class MadeVoiceAdapter extends RecyclerView.Adapter<VoiceListAdapter.Holder> {
    private final Context context;
    private final ArrayList<MadeVoiceItem> items;
    private int playingPosition = -1;
    private Listener listener;

    public MadeVoiceAdapter(Context context, ArrayList<MadeVoiceItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void notifyChanged() {
        playingPosition = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VoiceListAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VoiceListAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_float_voice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceListAdapter.Holder holder, int position) {
        MadeVoiceItem item = items.get(position);
        boolean playing = position == playingPosition;
        // For example, a sourceUrl ending in /voices/hello.mp3 shows hello.mp3.
        holder.name.setText(Uri.parse(item.sourceUrl).getLastPathSegment());
        holder.play.setSelected(playing);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClicked(item);
        });
        holder.play.setOnClickListener(v -> {
            // playing was captured at bind time. Every tap redraws all rows, so it matches the
            // current state, and a second tap on the same row clears the mark.
            playingPosition = playing ? -1 : holder.getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) listener.onItemChecked(item, playing);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface Listener {
        void onItemChecked(MadeVoiceItem item, boolean checked);

        void onItemClicked(MadeVoiceItem item);
    }
}
