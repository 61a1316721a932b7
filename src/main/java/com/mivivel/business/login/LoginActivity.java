/*
 * Shows a login button that posts this device's id to the login endpoint. An error-free answer
 * stores the returned data as the current user, toasts success and closes the screen. A server
 * error or a network failure only shows a toast and leaves the screen open, so the user can tap
 * again.
 */
package com.mivivel.business.login;

import android.os.Bundle;
import android.view.View;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.Collections;

import app.core.user.UserInfoManager;
import app.core.util.ToastUtil;
import app.json.parser.JsonUtils;

/**
 * Signs in this device's user on the server, which answers with the user and its token.
 */
public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.login_title);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    private void login() {
        // The body is a JSON object with the single key "deviceId". No account name or password is
        // sent.
        String body = JsonUtils.toJson(Collections.singletonMap("deviceId", NetWork.getDeviceId()));
        NetWork.request(NetWork.LOGIN, body, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // A nonzero error code means the server refused. Its own message is shown and the
                // user info is left unchanged.
                if (result.getError() != 0) {
                    ToastUtil.showToast(result.getMessage());
                    return;
                }
                // The user info is stored before finish(), so the returning screen already sees
                // the signed-in user.
                UserInfoManager.getInstance().setUserInfo(result.getData());
                ToastUtil.showToast(R.string.login_success);
                finish();
            }

            @Override
            public void onFailed(Exception e) {
                // On a transport failure nothing is stored and the screen stays open.
                ToastUtil.showToast(R.string.toast_net_not_good);
            }
        });
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }
}
