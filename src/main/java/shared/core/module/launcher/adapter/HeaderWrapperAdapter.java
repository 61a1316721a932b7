/*
 * Wraps a LaunchpadAdapter. The first positions belong to added header views, and the rest map to
 * inner tiles by subtracting the header count. Each header gets its own view type, TYPE_HEADER
 * plus its index, which onCreateViewHolder turns back into that view. Headers are never bound;
 * only inner rows are. Headers fill the row through a span lookup on grid layouts, or through full
 * span on staggered ones.
 */
package shared.core.module.launcher.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts header views, each spanning a full row, above the launcher tiles.
 */
public class HeaderWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header types start at this value, so inner view types must stay below it for the two to be
     * told apart.
     */
    private static final int TYPE_HEADER = 1000;
    private final LaunchpadAdapter inner;
    private final List<View> headers = new ArrayList<>();

    public HeaderWrapperAdapter(LaunchpadAdapter inner) {
        this.inner = inner;
        // Only a full onChanged from the inner adapter is forwarded. The inner setItems and
        // removeItem both use notifyDataSetChanged, which arrives here.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with two headers: position 1 gives type 1001, and position 5 asks the inner
        // adapter for its position 3.
        return position < headers.size() ? TYPE_HEADER + position : inner.getItemViewType(position - headers.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER) {
            View header = headers.get(viewType - TYPE_HEADER);
            if (header.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) header.getLayoutParams()).setFullSpan(true);
            }
            // The holder wraps the stored header view itself rather than a new inflation.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position >= headers.size()) {
            // Header rows have nothing to bind; their views arrive ready-made.
            inner.onBindViewHolder((LaunchpadAdapter.Holder) holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The lookup is installed only if a GridLayoutManager is already set when the adapter is
        // attached.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header rows take every column, and each tile takes one.
                    return position < headers.size() ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
