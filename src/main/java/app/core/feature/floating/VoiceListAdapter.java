/*
 * Shows voice rows in one of two modes, fed either by a list of Voice objects or by a list of
 * VoicePackDetailItem entries; when both are set, the Voice list decides the count and the
 * binding. Each row's play button takes its selected state from the item's own playing flag. A
 * play tap clears every flag, then flips the tapped one, so at most one row is marked. Taps go to
 * Listener in Voice mode and to DetailListener in detail mode; with no listener set, a row tap
 * does nothing and a play tap only changes the marks.
 */
package app.core.feature.floating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.business.ixrilio.detail.VoicePackDetailItem;

import java.util.ArrayList;

import core.app.business.mine.voice.Voice;

/**
 * Voice rows of the float panel: my voices, or the voices of a favourite list. A row tap asks for
 * the delayed play; the play button plays at once or stops, and reports whether the row was
 * playing before.
 */
public class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.Holder> {
    private final Context context;
    /**
     * Set only by the first constructor; when non-null it decides the mode for counting and
     * binding.
     */
    private ArrayList<Voice> voices;
    /**
     * Read only while voices is null.
     */
    private ArrayList<VoicePackDetailItem> details;
    private Listener listener;
    private DetailListener detailListener;

    public VoiceListAdapter(Context context, ArrayList<Voice> voices) {
        this.context = context;
        this.voices = voices;
    }

    // Both callers pass false for the last flag.
    public VoiceListAdapter(Context context, ArrayList<VoicePackDetailItem> details, boolean expandable) {
        this.context = context;
        this.details = details;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDetailListener(DetailListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * Replaces the detail rows and redraws, keeping the playing marks the new items already carry;
     * nothing shown changes while voices is set.
     */
    public void setItems(ArrayList<VoicePackDetailItem> items) {
        details = items;
        notifyDataSetChanged();
    }

    /**
     * Same as notifyChanged, so a refresh also drops every playing mark.
     */
    public void refresh() {
        notifyChanged();
    }

    /** Clears the playing marks and redraws. */
    public void notifyChanged() {
        if (voices != null) {
            for (Voice v : voices) v.setPlaying(false);
        }
        if (details != null) {
            for (VoicePackDetailItem d : details) d.isPlay = false;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_float_voice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Read once at bind time; the click lambdas below use this captured value, not the item's
        // flag at tap time.
        final boolean playing;
        if (voices != null) {
            Voice voice = voices.get(position);
            holder.name.setText(voice.getFileName());
            playing = voice.isPlaying();
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(voice);
            });
            holder.play.setOnClickListener(v -> {
                // Clearing all marks first makes the row flipped next the only one marked after
                // the redraw.
                notifyChanged();
                voice.setPlaying(!playing);
                // For example, a row bound with playing true: the tap clears all marks, sets this
                // row to false and passes true, meaning it was playing and is now stopped.
                if (listener != null) listener.onItemChecked(voice, playing);
            });
        } else {
            VoicePackDetailItem item = details.get(position);
            holder.name.setText(item.title);
            playing = item.isPlay;
            holder.itemView.setOnClickListener(v -> {
                if (detailListener != null) detailListener.onItemClicked(item);
            });
            holder.play.setOnClickListener(v -> {
                notifyChanged();
                item.isPlay = !playing;
                if (detailListener != null) detailListener.onItemChecked(item, playing);
            });
        }
        // The button's selected state is how the playing mark shows.
        holder.play.setSelected(playing);
    }

    @Override
    public int getItemCount() {
        // Voice mode counts voices, detail mode counts details, and the count is 0 while neither
        // list is set.
        return voices != null ? voices.size() : details == null ? 0 : details.size();
    }

    /**
     * Finds the name text and play button once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView play;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_float_voice_name);
            play = itemView.findViewById(R.id.iv_float_voice_play);
        }
    }

    public interface Listener {
        void onItemClick(Voice voice);

        void onItemChecked(Voice voice, boolean checked);
    }

    public interface DetailListener {
        void onItemChecked(VoicePackDetailItem item, boolean checked);

        void onItemClicked(VoicePackDetailItem item);
    }
}
