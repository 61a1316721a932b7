/*
 * Shows a list of MineNewsItem rows, copying each item's title, time and content into a recycled
 * row view.
 */
package core.app.business.mine.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.business.mine.minenews.MineNewsItem;

import java.util.ArrayList;

/**
 * Message rows: title, time and text.
 */
public class MineNewsAdapter extends RecyclerView.Adapter<MineNewsAdapter.Holder> {

    /**
     * Finds the three text views once when a row is inflated; onBindViewHolder reuses them for
     * whichever item the row shows next.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, time, content;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_news_title);
            time = view.findViewById(R.id.tv_news_time);
            content = view.findViewById(R.id.tv_news_content);
        }
    }

    private final Context context;
    private ArrayList<MineNewsItem> data = new ArrayList<>();

    public MineNewsAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<MineNewsItem> data) {
        // Stores the given list itself, not a copy, and rebinds all rows.
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_mine_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Fields are read at bind time, so a changed item shows only when its row is bound again.
        MineNewsItem item = data.get(position);
        holder.title.setText(item.title);
        holder.time.setText(item.time);
        holder.content.setText(item.content);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
