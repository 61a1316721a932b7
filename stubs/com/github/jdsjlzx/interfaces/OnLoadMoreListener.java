// Stand-in for the LRecyclerView library (com.github.jdsjlzx), not served by the registry:
// called when the list is scrolled to its end.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
