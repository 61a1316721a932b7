/*
 * Asks for confirmation, then posts the logout request with the user's token. The account is
 * cleared locally only when the server reports no error. Cancel, back and any failure close the
 * screen or stay on it without RESULT_OK, so the caller can tell a completed logout from anything
 * else.
 */
package com.mivivel.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import app.core.common.account.AccountHelper;
import app.core.util.ToastUtil;

/**
 * Asks to sign out; once the server has ended the session, returns a result with data, on which
 * the mine tab closes the app.
 */
public class LogoutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.logout_title);
        findViewById(R.id.btn_logout_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_logout_confirm).setOnClickListener(v -> logout());
    }

    private void logout() {
        // The body is an empty JSON object. requestWithToken adds the session token that the
        // server needs to end the session.
        NetWork.requestWithToken(NetWork.LOGOUT, "{}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // On a server error the message is shown and nothing is cleared locally, so the
                // user stays signed in.
                if (result.getError() != 0) {
                    ToastUtil.showToast(result.getMessage());
                    return;
                }
                // The local account is cleared only after the server has confirmed, so the app and
                // the server do not disagree about the session.
                AccountHelper.logout(null);
                // Only this path sets RESULT_OK. Every other exit leaves Android's default
                // RESULT_CANCELED.
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtil.showToast(R.string.toast_net_not_good);
            }
        });
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }
}
