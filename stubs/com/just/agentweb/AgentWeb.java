// Stand-in for AgentWeb (com.just.agentweb), not served by the registry: a builder that puts an
// android.webkit.WebView (JavaScript on) into the given parent, loads a page with extra headers,
// and exposes the page calls StampsActivity makes.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static CommonBuilder with(Activity activity) {
        return new CommonBuilder(activity);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace();
    }

    /** Goes one page back; false when there is no page to go back to. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public class JsInterfaceHolder {
        @SuppressLint("JavascriptInterface")
        public void addJavaObject(String name, Object object) {
            // Adds the object without checking it, unlike AgentWeb, which throws when the object
            // has no method annotated with @JavascriptInterface.
            webView.addJavascriptInterface(object, name);
        }
    }

    public class WebLifeCycle {
        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
    }

    public class JsAccessEntrace {
        /** Calls the page function fn with each argument as a JS string. */
        public void quickCallJs(String fn, String... args) {
            StringBuilder js = new StringBuilder(fn).append('(');
            for (int i = 0; i < args.length; i++) {
                js.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
            }
            webView.evaluateJavascript(js.append(')').toString(), null);
        }
    }

    public static class CommonBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private WebChromeClient chromeClient = new WebChromeClient();
        private WebViewClient viewClient = new WebViewClient();
        private final Map<String, Map<String, String>> headers = new HashMap<>();

        CommonBuilder(Activity activity) {
            this.activity = activity;
        }

        public CommonBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public CommonBuilder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            viewClient = client;
            return this;
        }

        /** The header is sent when go(url) loads that url. */
        public CommonBuilder additionalHttpHeader(String url, String key, String value) {
            Map<String, String> map = headers.get(url);
            if (map == null) headers.put(url, map = new HashMap<>());
            map.put(key, value);
            return this;
        }

        @SuppressLint("SetJavaScriptEnabled")
        public PreAgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(activity);
            WebView webView = new WebView(activity);
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            if (indicator) {
                ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                frame.addView(bar, new FrameLayout.LayoutParams(-1, (int) (3 * activity.getResources().getDisplayMetrics().density)));
                chromeClient.indicator = bar;
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(viewClient);
            parent.addView(frame, layoutParams);
            return new PreAgentWeb(webView, headers);
        }
    }

    public static class PreAgentWeb {
        private final WebView webView;
        private final Map<String, Map<String, String>> headers;

        PreAgentWeb(WebView webView, Map<String, Map<String, String>> headers) {
            this.webView = webView;
            this.headers = headers;
        }

        /** The view is set up by createAgentWeb, so nothing is left to prepare. */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            Map<String, String> map = headers.get(url);
            webView.loadUrl(url, map != null ? map : new HashMap<>());
            return new AgentWeb(webView);
        }
    }
}
