/*
 * Recycler adapter showing one row per uploaded work, with its name, category and time strings set
 * as given.
 */
package app.core.business.dub.selfmade.worksdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;

import java.util.ArrayList;

/**
 * Rows of uploaded works: name, category and upload time.
 */
public class WorksDetailAdapter extends RecyclerView.Adapter<WorksDetailAdapter.Holder> {

    private final Context context;
    /**
     * Starts empty so the list shows no rows before setWorks; setWorks keeps the caller's list
     * rather than copying it.
     */
    private ArrayList<WorksItem> works = new ArrayList<>();

    public WorksDetailAdapter(Context context) {
        this.context = context;
    }

    public void setWorks(ArrayList<WorksItem> works) {
        this.works = works;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_works, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WorksItem item = works.get(position);
        holder.name.setText(item.name);
        holder.category.setText(item.category);
        // The time is shown as the server sent it, with no parsing or formatting.
        holder.time.setText(item.time);
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView category;
        final TextView time;

        /**
         * Child views are looked up once per inflated row and reused on every bind.
         */
        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_works_name);
            category = view.findViewById(R.id.tv_works_category);
            time = view.findViewById(R.id.tv_works_time);
        }
    }
}
