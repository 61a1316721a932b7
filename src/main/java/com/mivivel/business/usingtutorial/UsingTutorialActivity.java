/*
 * Lists seven usage tutorial entries and opens a detail screen for the one tapped. onCreate calls
 * initView first because initListener and initData both use the views it looks up. initData fills
 * the adapter and makes this activity the list's item listener. A tap serialises the tapped item
 * to JSON and starts UsingTutorialDetailActivity. That screen parses the item back from the same
 * key.
 */
package com.mivivel.business.usingtutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import app.json.parser.JsonUtils;
import app.core.business.usingtutorial.UsingTutorialAdapter;
import app.core.business.usingtutorial.UsingTutorialItem;

public class UsingTutorialActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView backBtn;
    private ListView lvUsingTutorial;
    private UsingTutorialAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_tutorial);
        // Must run before initListener and initData, which would otherwise dereference null view
        // fields.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        adapter = new UsingTutorialAdapter(R.layout.item_using_tutorial);
        adapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_01, R.drawable.ic_using_tutorial_detail_01));
        adapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_02, R.drawable.ic_using_tutorial_detail_02));
        adapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_03, R.drawable.ic_using_tutorial_detail_03));
        // Titles and images are paired as written here, not by matching number suffix; for
        // example, title 04 shows detail image 07.
        adapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_04, R.drawable.ic_using_tutorial_detail_07));
        adapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_05, R.drawable.ic_using_tutorial_detail_06));
        adapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_06, R.drawable.ic_using_tutorial_detail_04));
        adapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_08, R.drawable.ic_using_tutorial_detail_05));
        lvUsingTutorial.setAdapter(adapter);
        lvUsingTutorial.setOnItemClickListener(this);
    }

    private void initListener() {
        // The back image closes this screen and returns to whatever started it.
        backBtn.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void initView() {
        backBtn = findViewById(R.id.iv_back);
        lvUsingTutorial = findViewById(R.id.lv_using_tutorial);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, UsingTutorialDetailActivity.class);
        Bundle bundle = new Bundle();
        // The item is handed over as a JSON string under the key "item", which is the key the
        // detail screen reads.
        bundle.putString("item", JsonUtils.toJson(parent.getAdapter().getItem(position)));
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
