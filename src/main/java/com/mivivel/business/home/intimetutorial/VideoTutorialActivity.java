/*
 * Plays the tutorial page in a WebView. It first sets up the title bar and status bar, then checks
 * the network. If a connection is found, it reads the "url" extra and loads that address with
 * JavaScript on and caching off. If there is no connection, it shows a toast and returns early, so
 * webView is never looked up or loaded.
 */
package com.mivivel.business.home.intimetutorial;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import app.voice.util.NetworkUtil;
import app.core.util.ToastUtil;

public class VideoTutorialActivity extends BaseActivity {
    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tutorial);
        setTopTitle(R.string.activity_video_tutorial_title);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);
        setLeftButton(R.drawable.payment_back);

        updateStatusBarWithLightMode();
        // When offline, the screen stays open with only its configured title bar shown.
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtil.showToast(R.string.voice_effects_toast_net_error);
            return;
        }
        Bundle bundle = this.getIntent().getExtras();
        String url = bundle.getString("url");
        webView = findViewById(R.id.wv_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with overview mode, the wide viewport zooms out a page wider than the screen
        // until its full width fits.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE fetches the page from the network on every open instead of using a cached
        // copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(url);
    }

    @Override
    public void onLeftClick(View view) {
        // The base class handles the left button first, then dismiss() runs.
        super.onLeftClick(view);
        dismiss();
    }
}
