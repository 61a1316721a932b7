// Stand-in for the LRecyclerView library (com.github.jdsjlzx), not served by the registry:
// item click callback of LRecyclerViewAdapter; position is the wrapped adapter's position.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
