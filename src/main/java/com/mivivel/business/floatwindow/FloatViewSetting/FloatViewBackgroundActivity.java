/*
 * Grid screen for choosing float window background sounds. The presenter loads the list, and
 * FloatEffectAdapter displays it. Each tap toggles the item's selected flag and adds or removes a
 * NormalEffectItem copy through FloatEffectPresenter's static methods. Taps on items whose class
 * is exactly NormalEffectItem change nothing.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import app.voice.business.effect.EffectItem;
import app.voice.business.effect.NormalEffectItem;
import app.voice.business.floatview.effect.FloatEffectAdapter;
import app.voice.business.floatview.effect.FloatEffectPresenter;

/**
 * 悬浮窗变声背景选择
 */
public class FloatViewBackgroundActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private FloatEffectPresenter presenter;
    private GridView gvFloatViewBackground;
    private FloatEffectAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_background);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.float_view_setting_background_title);
        presenter = new FloatEffectPresenter(this);
        // Loading runs before the adapter is built, so the adapter receives the list that
        // getBackgroundList returns after the load.
        presenter.loadBackgroundList();
        adapter = new FloatEffectAdapter(presenter.getBackgroundList(), R.layout.item_float_effect);
        gvFloatViewBackground = findViewById(R.id.gv_float_view_setting_background);

        gvFloatViewBackground.setAdapter(adapter);
        gvFloatViewBackground.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        EffectItem effectItem = adapter.getItem(i);
        // This is an exact class comparison: subclasses of NormalEffectItem pass the check, and
        // only NormalEffectItem itself is skipped.
        if (!(adapter.getItem(i)).getClass().equals(NormalEffectItem.class)) {
            // The copy keeps the item's id, icon and name, sets both boolean flags to false and
            // sets both numeric values to 50.
            NormalEffectItem normalEffectItem = new NormalEffectItem(effectItem.getId(),
                    effectItem.getIcon(), effectItem.getName(), false, false, 50,
                    50);

            // The selected flag of the shown item decides whether the copy is removed or added, so
            // two taps on one item add and then remove it.
            if (effectItem.isSelected()) {
                effectItem.setSelected(false);
                FloatEffectPresenter.removeBackground(normalEffectItem);
            } else {
                effectItem.setSelected(true);
                FloatEffectPresenter.addBackground(normalEffectItem);
            }

            // Redraws the grid so the changed selection shows.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }
}
