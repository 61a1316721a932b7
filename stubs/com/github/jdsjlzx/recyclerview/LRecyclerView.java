// Stand-in for the LRecyclerView library (com.github.jdsjlzx), not served by the registry:
// a RecyclerView with pull-down refresh and load-more at the end, shown through the header and
// footer of LRecyclerViewAdapter.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMore;
    private String loadingHint;
    private String noMoreHint;
    private float downY;

    public LRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setAdapter(LRecyclerViewAdapter adapter) {
        adapter.list = this;
        super.setAdapter(adapter);
    }

    /** netError is accepted for the call shape; this stand-in reports no network errors. */
    public void setFooterViewHint(String loading, String noMore, String netError) {
        loadingHint = loading;
        noMoreHint = noMore;
        showState();
    }

    /** Ends a refresh or a load-more. pageSize is the callers' figure; they decide no-more themselves. */
    public void refreshComplete(int pageSize) {
        refreshing = false;
        loading = false;
        showState();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        showState();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnabled && refreshListener != null
                && !refreshing && !loading && getLayoutManager() != null && getLayoutManager().findViewByPosition(0) != null
                && e.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
            // pulled down while at the top (the header is laid out, as the library checks; it has no
            // height while idle, so the scroll offset cannot tell); marked before the drag ends so it
            // is not taken as load-more
            refreshing = true;
            showState();
            refreshListener.onRefresh();
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dx > 0 || dy > 0) checkLoadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) checkLoadMore();
    }

    /** Fires load-more once the footer is on screen, i.e. the list is at its end. */
    private void checkLoadMore() {
        Adapter<?> adapter = getAdapter();
        LayoutManager manager = getLayoutManager();
        if (loadMoreListener == null || loading || refreshing || noMore || adapter == null || manager == null
                || adapter.getItemCount() <= 2 || manager.findViewByPosition(adapter.getItemCount() - 1) == null) {
            return;
        }
        loading = true;
        showState();
        loadMoreListener.onLoadMore();
    }

    private void showState() {
        for (int i = 0; i < getChildCount(); i++) {
            bindExtra(getChildViewHolder(getChildAt(i)));
        }
    }

    void bindExtra(ViewHolder holder) {
        int type = holder.getItemViewType();
        if (type != LRecyclerViewAdapter.TYPE_HEADER && type != LRecyclerViewAdapter.TYPE_FOOTER) return;
        View content = ((ViewGroup) holder.itemView).getChildAt(0);
        if (type == LRecyclerViewAdapter.TYPE_HEADER) {
            content.setVisibility(refreshing ? VISIBLE : GONE);
        } else {
            String hint = loading ? loadingHint : noMore ? noMoreHint : null;
            ((TextView) content).setText(hint);
            content.setVisibility(hint == null ? GONE : VISIBLE);
        }
    }
}
