package com.mivivel.business.dub.benefit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

/**
 * Dub earnings: this app has none to show.
 */
public class DubBenefitActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_text);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.dub_benefit_title);
        ((TextView) findViewById(R.id.tv_mine_text)).setText(R.string.dub_benefit_empty);
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }
}
