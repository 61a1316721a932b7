package com.mivivel.business.dub.benefit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

/**
 * Cash-out history: there are no cash-outs.
 */
public class CashOutHistoryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_text);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.cash_out_history_title);
        ((TextView) findViewById(R.id.tv_mine_text)).setText(R.string.cash_out_history_empty);
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }
}
