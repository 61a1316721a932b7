/*
 * Purchase screen opened from the pay-ahead page; once refreshed user info shows VIP, it opens
 * MainActivity, returns RESULT_OK to its caller and closes.
 */
package com.mivivel.business.payAhead;

import android.content.Intent;

import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;

import app.core.common.account.AccountHelper;

/**
 * 付费购买页面
 */

public class PayAheadRechargeActivity extends PurchaseVipActivity {

    @Override
    public void updateUserInfo() {
        super.updateUserInfo();
        if (AccountHelper.isVip()) {
            startActivity(new Intent(this,MainActivity.class));
            setResult(RESULT_OK,new Intent());
            finish();
        }
    }
}
