/*
 * Receives WeChat's callback intents, passes them to the SDK's event handler, records a pay result
 * in the default shared preferences and closes itself after any request or response. If the SDK
 * cannot handle an intent, the screen finishes at once.
 */
package com.jyvoice.elite.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import support.app.util.WeChatConfig;

/**
 * WeChat hands its pay result to this screen. It is kept in the default prefs as
 * "wepay_result_code" (1 = paid, -1 = error, other = cancelled or failed) for the purchase page.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeChatConfig.getApi().handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a later getIntent returns this one and not the intent
        // that first created the screen.
        setIntent(intent);
        if (!WeChatConfig.getApi().handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Success is stored as 1, and any other errCode is stored exactly as the SDK reports
            // it.
            int code = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : resp.errCode;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("wepay_result_code", code).apply();
        }
        // Runs for every response type, not only pay, so the screen never stays open.
        finish();
    }
}
