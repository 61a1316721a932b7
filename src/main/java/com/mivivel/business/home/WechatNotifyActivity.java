/*
 * Shows a notice page whose button opens the store URL from UserInfoManager in an ACTION_VIEW
 * intent. A null URL shows a toast asking the user to restart the app.
 */
package com.mivivel.business.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.widget.button.RoundCornerButton;

import app.core.user.UserInfoManager;
import app.core.util.ToastUtil;

public class WechatNotifyActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_notice);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.wechat_use_notice);
        setStatusBarWithColor(R.color.bgFavorite);
        RoundCornerButton btnDownload = findViewById(R.id.goto_download_wechat);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String downloadUrl = UserInfoManager.getInstance().getStoreUrl();
                // Only null is checked. A non-null URL is parsed and opened as given.
                if (downloadUrl != null) {
                    intent.setData(Uri.parse(downloadUrl));
                    startActivity(intent);
                } else {
                    ToastUtil.showToast("请重新启动应用再试");
                }
            }
        });
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        // dismiss runs after the base class's left-button handling.
        dismiss();
    }
}
