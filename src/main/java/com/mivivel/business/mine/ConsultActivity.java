/*
 * Shows a fixed customer-service text on the shared text layout, with the current user id filled
 * into the string resource's placeholder.
 */
package com.mivivel.business.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import app.core.common.account.AccountHelper;

/**
 * Customer service: how to reach it, with the user id to give.
 */
public class ConsultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_text);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.item_mine_title_06);
        // A null id is shown as "-", so the format string always receives a value.
        String id = AccountHelper.getUserId();
        ((TextView) findViewById(R.id.tv_mine_text)).setText(getString(R.string.consult_content, id == null ? "-" : id));
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }
}
