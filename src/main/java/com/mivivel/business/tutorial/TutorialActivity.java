/*
 * Shows a fixed list of four tutorial entries whose content sections expand and collapse on tap,
 * with each row's arrow image turned to match. onCreate fills the adapter with items that all
 * start collapsed and makes this activity the list's click listener. onItemClick flips the tapped
 * item's expanded flag. It then sets the tapped row's content visibility and arrow rotation
 * directly on that row's views. The expanded state is kept in the TutorialItem objects held by the
 * adapter.
 */
package com.mivivel.business.tutorial;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import app.core.business.tutorial.TutorialItem;
import app.core.business.tutorial.TutorialListAdapter;

public class TutorialActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView tutorialList;
    private TutorialListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.mine_tutorial);
        adapter = new TutorialListAdapter(R.layout.item_tutorial);
        adapter.addItem(new TutorialItem(R.string.mine_tutorial_float_permission, R.drawable.mine_tutorial_float_permission, false));
        adapter.addItem(new TutorialItem(R.string.mine_tutorial_recode, R.drawable.mine_tutorial_recode, false));
        adapter.addItem(new TutorialItem(R.string.mine_tutorial_float_recode, R.drawable.mine_tutorial_float_recode, false));
        adapter.addItem(new TutorialItem(R.string.mine_tutorial_recode_send, R.drawable.mine_tutorila_recode_send, false));
        tutorialList = findViewById(R.id.lv_tutorial_list);
        // A divider height of 0 removes the separator lines between rows.
        tutorialList.setDividerHeight(0);
        tutorialList.setAdapter(adapter);
        tutorialList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position indexes the items in the order they were added, so 0 is the float-permission
        // entry and 3 is the send entry.
        TutorialItem item = adapter.getItem(position);
        // Arrow rotation: 180 when expanded, 0 when collapsed
        float to = 180;
        if (item.isExpanded()) {
            to = 0;
            item.setExpanded(false);
            view.findViewById(R.id.ll_item_tutorial_content).setVisibility(View.GONE);
        } else {
            item.setExpanded(true);
            view.findViewById(R.id.ll_item_tutorial_content).setVisibility(View.VISIBLE);
        }
        // A fresh matrix makes the rotation absolute rather than cumulative: expanding sets 180
        // degrees and collapsing sets 0 (identity), so repeated taps never drift.
        Matrix matrix = new Matrix();
        ImageView imageView = view.findViewById(R.id.ib_item_tutorial_open);
        // setImageMatrix only takes effect when the scale type is MATRIX.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Rotating about the view's pivot keeps the arrow in place while it turns.
        matrix.postRotate(to, imageView.getPivotX(), imageView.getPivotY());
        imageView.setImageMatrix(matrix);
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        this.dismiss();
    }
}
