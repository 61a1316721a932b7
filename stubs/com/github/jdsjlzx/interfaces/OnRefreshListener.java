// Stand-in for the LRecyclerView library (com.github.jdsjlzx), not served by the registry:
// called when the list is pulled down at its top.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
