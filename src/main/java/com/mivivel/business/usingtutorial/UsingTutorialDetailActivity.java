/*
 * Shows the image for one usage tutorial entry chosen on the list screen. onCreate looks up the
 * views and wires the back image. It then reads the JSON string stored under "item", parses it
 * into a UsingTutorialItem and shows that item's image resource. If the extras or the key are
 * absent, the image view keeps whatever the layout gives it.
 */
package com.mivivel.business.usingtutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import app.json.parser.JsonUtils;
import app.core.business.usingtutorial.UsingTutorialItem;

public class UsingTutorialDetailActivity extends BaseActivity {
    private ImageView backBtn;
    private ImageView ivUsingTutorialDetail;
    private UsingTutorialItem tutorialItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_tutorial_detail);
        initView();
        initListener();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String item = bundle.getString("item");
            // Without this check a missing key would pass null to the JSON parser.
            if (item != null) {
                tutorialItem = JsonUtils.fromJson(item, UsingTutorialItem.class);
                ivUsingTutorialDetail.setImageResource(tutorialItem.getImageRes());
            }
        }
    }

    private void initListener() {
        backBtn.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void initView() {
        backBtn = findViewById(R.id.iv_back);
        ivUsingTutorialDetail = findViewById(R.id.iv_using_tutorial_detail);
    }

    /**
     * The base class's left navigation button is a second way out, separate from the back image
     * wired in initListener.
     */
    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }
}
