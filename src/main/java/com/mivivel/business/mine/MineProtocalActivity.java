/*
 * Shows the page from the "url" extra in a JavaScript-enabled WebView, under the "title" extra.
 * Both the back key and the top-left button step back through the page history before they close
 * the screen.
 */
package com.mivivel.business.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

/**
 * A web page (agreement, privacy, feedback, complaint) from the "url" and "title" extras.
 */
public class MineProtocalActivity extends BaseActivity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_protocal);
        setLeftButton(R.drawable.nav_back);
        Bundle extras = getIntent().getExtras();
        // With no extras the title is empty rather than null.
        setTopTitle(extras == null ? "" : extras.getString("title", ""));
        webView = findViewById(R.id.wv_protocal);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps loading inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        // With no "url" the WebView stays blank but the screen still opens.
        if (extras != null && extras.getString("url") != null) webView.loadUrl(extras.getString("url"));
    }

    @Override
    public void onLeftClick(View view) {
        // This goes through onBackPressed, so the button steps back through the web history as the
        // back key does.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else finish();
    }
}
