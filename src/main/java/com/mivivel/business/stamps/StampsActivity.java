/*
 * Hosts the stamps web page in AgentWeb with an Authorization header and exposes a script object,
 * android_ad, whose goLoadVideoAdvert opens StampsAdActivity for a result. When that activity
 * returns the reward result code, stampsCheck posts an encrypted token built from adid, user id
 * and timeStamp on a new thread. On success, initAdState builds the token again from the same
 * fields and passes it to the page's adCallback. adid and timeStamp are shared by the script
 * interface and both methods and are renewed on each goLoadVideoAdvert, so the check uses the
 * values from the latest ad start.
 */
package com.mivivel.business.stamps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.net.NetWork;

import app.core.common.account.AccountHelper;
import app.core.util.CryptoUtils;
import app.core.util.PrefsUtil;
import app.json.parser.JsonUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.just.agentweb.WebChromeClient;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;

public class StampsActivity extends BaseActivity{

    public static final String HTTP_HEADER = "https://stamps.example";
    public static final String STAMPS = "https://stamps.example/?uid=";
    public static final String STAMPS_CHECK = "https://stamps.example/api/luckdraw/check?uid=";
    private static final String TAG = "==测试Stamps==";
    private FrameLayout flStamps;
    private AgentWeb mAgentWeb;
    /**
     * Together with adid and the user id, forms the plaintext "adid,uid,timeStamp" that
     * stampsCheck and initAdState encrypt; set in onCreate and reset on each goLoadVideoAdvert.
     */
    private long timeStamp;//加密时间
    private String adid = "";
    /**
     * StampsAdActivity sets AD_REWARD_RESULT_CODE in onRewardVerify, and onActivityResult acts
     * only when both this request code and that result code match.
     */
    public static final int AD_REWARD_REQUEST_CODE = 1001;
    public static final int AD_REWARD_RESULT_CODE = 1002;

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame errors for the URL the view is currently showing get the default
            // handling; errors from sub-resources or earlier URLs are ignored.
            if (request.isForMainFrame()) {
                if (request.getUrl().toString().equals(view.getUrl())) {
                    super.onReceivedError(view, request, error);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Replaces the headline set in onCreate with the page's own title.
            setTopTitle(title);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamps);
        updateStatusBarWithLightMode();
        setLeftButton(R.drawable.payment_back);
        setTopTitle(R.string.stamps_headline);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.black);
        flStamps = findViewById(R.id.fl_stamps);
        AgentWeb.CommonBuilder mAgentWebBuilder = AgentWeb.with(this)
                .setAgentWebParent(flStamps,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator();
        mAgentWebBuilder.setWebChromeClient(mWebChromeClient);
        mAgentWebBuilder.setWebViewClient(mWebViewClient);
        // The header value is the auth type and the token joined by a space, registered for the
        // same URL the page is then opened with.
        mAgentWebBuilder.additionalHttpHeader(getUrl(), "Authorization",AccountHelper.getAuthType()+" "+ AccountHelper.getToken()); // 添加鉴权请求头
        AgentWeb.PreAgentWeb mWebViewPreparer  = mAgentWebBuilder.createAgentWeb();
        mWebViewPreparer.ready();
        mAgentWeb = mWebViewPreparer.go(getUrl());

        // Page script reaches StampsJsInterface under the name android_ad.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android_ad", new StampsJsInterface(mAgentWeb,this));

        adid = UUID.randomUUID().toString();
        timeStamp = System.currentTimeMillis();

    }

    public String getUrl() {
        // The user id is appended to the base URL and the result passed through getStampsLastUrl
        // with true; the check URL in stampsCheck uses false.
        String url = STAMPS +AccountHelper.getUserId();
        url = NetWork.getStampsLastUrl(url,true);
        return url;
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web history and leaves the activity only when the page cannot go
        // back.
        if (!mAgentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to AgentWeb first; only those it does not consume reach the activity.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public class StampsJsInterface {
        public Activity activity;

        public StampsJsInterface(AgentWeb agentWeb, Activity activity) {
            this.activity = activity;
        }

        /**
         * Called from page script. It renews adid and timeStamp before starting the ad, so the
         * later check and callback refer to this ad run.
         */
        @JavascriptInterface
        public void goLoadVideoAdvert() {//开始激励视频广告
            adid = UUID.randomUUID().toString();
            timeStamp = System.currentTimeMillis();

            Intent intent = new Intent(activity, StampsAdActivity.class);
            activity.startActivityForResult(intent,AD_REWARD_REQUEST_CODE);

        }

    }

    private void stampsCheck() {
        // The pending flag is set before the request, and initAdState calls the page only while it
        // is set and then clears it. A failed check leaves it set and makes no page callback.
        Runnable networkTask = new Runnable() {

            @Override
            public void run() {
                //预设广告回调状态
                PrefsUtil.setAdCallbackPending(true);
                String uid = AccountHelper.getUserId();
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // Encrypting "<adid>,<uid>,<timeStamp>" with the account secret key, then
                    // encoding it, gives the scret value; if either step throws, an empty map is
                    // sent instead.
                    String encrypt = CryptoUtils.encrypt(adid + "," + uid + "," + timeStamp, AccountHelper.getSecretKey());
                    String scret = CryptoUtils.encode(encrypt);

                    params.put("scret", scret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = STAMPS_CHECK + uid;
                url = NetWork.getStampsLastUrl(url,false);
                MediaType json = MediaType.parse("application/json; charset=utf-8");
                PostRequest<String> request = OkGo.<String>post(url)
                        .retryCount(2);
                request.upString(JsonUtils.toJson(params), json);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only the success callback is handled, so a failed check leaves the page
                        // uncalled.
                        initAdState();
                    }
                });
            }
        };
        new Thread(networkTask).start();
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();
    }

    private void initAdState() {
        if (PrefsUtil.isAdCallbackPending()){
            Map<String, String> params = new HashMap<String, String>();
            try {
                // Rebuilds the token from the current adid, user id and timeStamp, the same inputs
                // stampsCheck sent.
                String encrypt = CryptoUtils.encrypt(adid + "," + AccountHelper.getUserId() + "," + timeStamp, AccountHelper.getSecretKey());
                String scret = CryptoUtils.encode(encrypt);

                params.put("scret", scret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Calls the page function adCallback with the scret map as a JSON string.
            mAgentWeb.getJsAccessEntrace().quickCallJs("adCallback",JsonUtils.toJson(params));
            PrefsUtil.setAdCallbackPending(false);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closing the ad screen without a verified reward leaves the result code unset, so no
        // check runs.
        if (requestCode == AD_REWARD_REQUEST_CODE && resultCode == AD_REWARD_RESULT_CODE){
            stampsCheck();
        }
    }
}
