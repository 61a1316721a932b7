/*
 * Runs an app-launch splash screen that requests one ad from one of three ad networks and then
 * leaves for the next screen. Subclasses supply the position id, tracking description, ad id and
 * the close and failure handlers. showAd reads the network choice and starts the matching fetch,
 * whose callbacks track events and then call onShowAdClose or onShowAdFail. A countdown timer
 * started in onCreate closes the flow if no network reports a loaded ad. The canJump flag, set by
 * onPause, onResume and jumpNext, holds a dismissal close until the screen is back in the
 * foreground, and startMainActivity leads to beforeADFinish, which picks the welcome, pay-ahead or
 * main screen.
 */
package com.mivivel.business.ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.payAhead.PayAheadActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import app.common.base.util.ScreenUtil;
import app.core.common.account.AccountHelper;
import app.core.service.ad.AccountManager;
import app.core.service.ad.AdSdkManager;
import app.core.service.ad.DownloadConfirmHelper;
import app.core.user.UserInfoManager;
import app.core.util.AdSplashHelper;
import app.core.util.EventTracker;
import app.core.util.PrefsUtil;

/**
 * desc: 开屏广告轮询activity
 */
public abstract class AdSplashPollActivity extends BaseActivity{
    /**
     * Each network has its own container in activity_ad_splash, and the fetch method for a network
     * makes its container visible. Only the GDT fetch also hides the Baidu and TT containers.
     */
    private RelativeLayout bdAdContainer;
    private SplashAd bdSplashAd;

    private FrameLayout ttadAdContainer;
    private TTAdNative mTTAdNative;

    private RelativeLayout gdtAdContainer;
    private SplashAD gdtSplashAd;

    private FrameLayout ksAdContainer;

    /**
     * Filled from getAdID() on every showAd call and used as the slot or placement id for
     * whichever network is fetched.
     */
    private String adId;

    private static final String TAG = "AdSplashPollActivity";

    /**
     * Passed to the TT loadSplashAd call as its timeout, in milliseconds.
     */
    private static final int AD_TIME_OUT = 8000;

    private int adType;
    private int reloadCount = 0;

    /**
     *闪屏图片距离顶部的距离,
     */
    private int distance = 0;

    public boolean isBDInsert = false;

    /**
     * 没有广告时，开屏图片停留的时长，单位ms
     */
    private int minSplashTimeWhenNoAD = 2 * 1000;
    /**
     * 开屏图片开始拉取的时间，用于计算拉取广告结束后，剩余的“可见时长”
     */
    private long fetchSplashADTime = 0;
    /**
     * Main-thread handler used only to delay onShowAdFail after a GDT no-ad result.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by the load callback of each network, and the countdown timer reads it to decide whether
     * to give up. Nothing in this class sets it back to false, so one load keeps the timer from
     * closing the screen for the rest of the activity's life.
     */
    private boolean isAdLoaded = false;

    /**
     * True while the activity is resumed. See onPause, onResume and jumpNext for how a dismiss
     * that arrives in the background is held until the user returns.
     */
    private boolean canJump = false;

    private int adLoadTime = 0;
    /**
     * A fallback so the splash cannot stall: 7 s total with a tick every second. Once more than
     * five ticks have passed and no network has set isAdLoaded, the failure is tracked and the ad flow
     * is closed.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(7 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            adLoadTime ++;
            if(adLoadTime > 5 && !isAdLoaded){
                EventTracker.track(getPositionId() + "006", getDescription() + "闪屏展示失败", "");
                onShowAdClose();
            }
        }

        public void onFinish() {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_splash);

        EventTracker.init();
        // Tracking ids are the position id plus a suffix: 001 request, 002 fill, 003 show, 004
        // click, 005 skip and 006 show failure.
        EventTracker.track(getPositionId() + "001", getDescription() + "闪屏请求", "");

        adLoadTime = 0;

        // This local lookup passes true as its argument and only decides whether the fallback
        // timer runs, and the adType field is set separately in showAd. A value of -1 starts no
        // timer.
        int adType = AccountManager.getInstance().getAdType(true);
        if(adType != -1){
            countDownTimer.start();
        }

        int statusBarHeight = -1;
        //获取status_bar_height资源的ID
        int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is not found. In that case distance stays 0
        // and the GDT container gets no top padding.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            distance = statusBarHeight;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending tick from calling onShowAdClose on a destroyed activity.
        // The Baidu ad object is then released and its reference dropped.
        countDownTimer.cancel();
        if(bdSplashAd != null){
            bdSplashAd.destroy();
            bdSplashAd = null;
        }
    }

    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back and home presses are consumed so the user cannot leave the splash during the ad.
        // Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clearing the flag while paused makes jumpNext defer the close instead of navigating from the
     * background.
     */
    public void onPause() {
        super.onPause();

        canJump = false;
    }

    public void onResume() {
        super.onResume();

        // On a resume after jumpNext ran while paused, the flag is already true, so the deferred
        // close runs now. On the first resume it is false, so nothing closes.
        if(canJump){
           onShowAdClose();
        }

        canJump = true;
    }

    /**
     * Used by the GDT and Baidu dismiss callbacks. Example: the user taps the ad, onPause clears
     * canJump, the dismiss arrives while the user is away and only sets canJump, and the next
     * onResume sees true and closes. If the dismiss arrives while the activity is resumed, canJump
     * is already true and the close runs at once.
     */
    private void jumpNext(){
        if(canJump){
            onShowAdClose();
        }else{
            canJump = true;
        }
    }

    public void closeAD(){

    }

    public abstract String getDescription();

    public abstract String getPositionId();

    public abstract boolean isVipShow();

    public abstract boolean isShowSkip();

    public abstract boolean isNeedReloadAd();

    public abstract String getAdID();

    public abstract void onShowAdClose();

    public abstract void onShowAdFail();

    private void beforeADFinish() {
        // The fallback timer stops here, and a second close (timer ticks 6 and 7, a Baidu dismiss
        // followed by its landing-page close) does not route again.
        countDownTimer.cancel();
        if (isFinishing()) {
            return;
        }
        // When the FIRST extra is true, the user goes to the welcome screen instead of any pay or
        // main screen. The read is wrapped so that any exception leaves it false.
        boolean mustShowWelcome = false;
        try {
            mustShowWelcome = getIntent().getBooleanExtra("FIRST", false);
        } catch (Exception e) {
        }

        Intent intent;
        if (mustShowWelcome) {
            intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        } else {
            // In the three VIP modes a logged-out user always lands on the pay-ahead screen. In
            // every other mode that happens only when the pay-ahead preference is also on, and
            // otherwise the main screen opens. Example: default mode, pay-ahead off and logged out
            // gives MainActivity.
            switch(UserInfoManager.getInstance().getVipMode()) {
                case MODE_ONLY_VIP:
                case MODE_VIP_AND_AD:
                case MODE_FREE_VIP_AND_AD:
                    if (!AccountHelper.isLogin()) {
                        intent = new Intent(this, PayAheadActivity.class);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                    break;
                default:
                    if (PrefsUtil.isPayAheadEnabled() && !AccountHelper.isLogin()) {
                        intent = new Intent(this, PayAheadActivity.class);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
            }

            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        }
    }

    /**
     * Public entry to the routing in beforeADFinish, which is private to this class.
     */
    public void startMainActivity() {
        this.beforeADFinish();
    }

    public void showAd(){
        // Type codes are 1 for TT, 2 for Baidu and 3 for GDT, and -1 goes straight to
        // onShowAdClose. A VIP user is always forced to -1.
        adType = AccountManager.getInstance().getAdType(isVipShow());

        if(UserInfoManager.getInstance().isVip()){
            adType = -1;
        }

        adId = this.getAdID();

        Log.e("AD_DEMO", adType + "=========" + adId);

        // isNeedReloadAd is asked on every call, so a subclass can cap how many attempts showAd
        // makes. When it returns false the flow closes without any request.
        if(isNeedReloadAd()){
            switch (adType) {
                case 1:
                    fetchTTADSplashAD();
                    break;
                case 2:
                    fetchBDSplashAD();
                    break;
                case 3:
                    fetchGDTSplashAD();
                    break;
                case -1:
                    onShowAdClose();
                    break;
            }
        }else{
            onShowAdClose();
        }
    }

    private void fetchGDTSplashAD(){
        gdtAdContainer = findViewById(R.id.rl_gdt);
        // A top padding of one status-bar height keeps the GDT ad below the status bar.
        gdtAdContainer.setPadding(0, distance, 0, 0);
        gdtAdContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_bd).setVisibility(View.GONE);
        findViewById(R.id.rl_ttad).setVisibility(View.GONE);

        // The start time lets onNoAD work out how long the plain splash has already been visible.
        fetchSplashADTime = System.currentTimeMillis();
        gdtSplashAd = new SplashAD(this, adId, gdtAdListener, 0);
        // fetchAdOnly loads the ad without displaying it, and onADLoaded then shows it in
        // gdtAdContainer.
        gdtSplashAd.fetchAdOnly();
    }

    private  SplashADListener gdtAdListener = new SplashADListener() {

        @Override
        public void onADDismissed() {
            // The dismissal goes through jumpNext, so a dismiss that arrives while the activity is
            // paused waits for onResume.
            jumpNext();
        }

        @Override
        public void onNoAD(AdError error) {
            Log.i(
                    "AD_DEMO",
                    String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                            error.getErrorMsg()));
            /** 如果加载广告失败，则进入后续流程 **/
            long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;//从拉广告开始到onNoAD已经消逝的时间
            // Keeps the plain splash up for at least minSplashTimeWhenNoAD in total. Example:
            // onNoAD after 500 ms gives a 1500 ms delay, and onNoAD after 2500 ms gives 0.
            long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD
                    - alreadyDelayMills;//根据拉广告的耗时，计算需要Delay的时长
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onShowAdFail();
                }
            }, shouldDelayMills);
        }

        @Override
        public void onADPresent() {
            Log.i("AD_DEMO", "onADPresent");
            EventTracker.track(getPositionId() + "003", getDescription() + "闪屏展示", "");
        }

        @Override
        public void onADClicked() {
            EventTracker.track(getPositionId() + "004", getDescription() + "闪屏点击", "");
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            Log.i("AD_DEMO", "onADTick");
        }

        @Override
        public void onADExposure() {
            Log.i("AD_DEMO", "onADExposure");
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            // Marking the load first stops the countdown timer from closing the screen while the
            // ad is shown.
            isAdLoaded = true;
            AdSplashHelper.prepare(gdtSplashAd);

            //加入bidding 出价
            gdtSplashAd.setBidECPM(300);
            gdtSplashAd.setDownloadConfirmListener(DownloadConfirmHelper.confirmListener);
            Log.i("AD_DEMO", "onADLoaded");
            gdtSplashAd.showAd(gdtAdContainer);
            EventTracker.track(getPositionId() + "002", getDescription() + "闪屏填充", "");
        }
    };

    private void fetchTTADSplashAD(){
        ttadAdContainer = findViewById(R.id.rl_ttad);
        ttadAdContainer.setVisibility(View.VISIBLE);

        // The slot is sized to the full screen with deep links allowed, and the result comes back
        // on the listener below.
        mTTAdNative = AdSdkManager.getInstance().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize( ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight())
                .build();

        Log.d(TAG, "adSlot==" + adSlot);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener(){
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, code + "==" + message);
                // Error and timeout both hide the container before handing over to the subclass's
                // failure handler.
                ttadAdContainer.setVisibility(View.GONE);
                onShowAdFail();
            }

            @MainThread
            @Override
            public void onTimeout() {
                Log.d(TAG, "====onTimeout===");

                ttadAdContainer.setVisibility(View.GONE);
                onShowAdFail();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                Log.d(TAG, "开屏广告请求成功");
                if (splashAd == null) {
                    // A null ad leaves isAdLoaded false, so the countdown timer is what closes the
                    // screen.
                    return;
                }

                isAdLoaded = true;
                EventTracker.track(getPositionId() + "002", getDescription() + "闪屏填充", "");

                View splashView = splashAd.getSplashView();
                // The view is attached only when the ad produced one, the container exists and the
                // activity is not finishing. When isShowSkip is false, the SDK countdown and skip
                // button are turned off.
                if (splashView != null && ttadAdContainer != null&& !isFinishing()) {
                    ttadAdContainer.removeAllViews();
                    //把开屏广告的View添加到容器中
                    ttadAdContainer.addView(splashView);
                    //设置不开启开屏广告倒计时功能以及不显示跳过按钮
                    if(!isShowSkip()) {
                        splashAd.setNotAllowSdkCountdown();
                    }
                }else{
                    // When the view cannot be attached, the failure is tracked and the flow
                    // closes, but the interaction listener below is still set on the ad.
                    EventTracker.track(getPositionId() + "006", getDescription() + "闪屏展示失败", "");
                    onShowAdClose();
                }

                //设置SplashView的交互监听器
                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        EventTracker.track(getPositionId() + "004", getDescription() + "闪屏点击", "");
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        EventTracker.track(getPositionId() + "003", getDescription() + "闪屏展示", "");
                    }

                    @Override
                    public void onAdSkip() {
                        EventTracker.track(getPositionId() + "005", getDescription() + "闪屏跳过", "");
                        // Skip and time-over both close directly rather than through jumpNext.
                        onShowAdClose();
                    }

                    @Override
                    public void onAdTimeOver() {
                        onShowAdClose();
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    private void fetchBDSplashAD(){
        bdAdContainer = findViewById(R.id.rl_bd);
        bdAdContainer.setVisibility(View.VISIBLE);

        // Extras are passed to the Baidu SDK as strings, including a 4200 ms timeout.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .addExtra("timeout", "4200")
                .addExtra("fetchAd", "true")
                .addExtra("displayDownloadInfo", "true")
                .addExtra("use_dialog_frame", "true")
                .build();

        // loadAndShow both requests the ad and shows it in bdAdContainer. Unlike GDT, there is no
        // separate show step when the ad loads.
        bdSplashAd = new SplashAd(this, adId, requestParameters, bdAdListener);
        bdSplashAd.loadAndShow(bdAdContainer);
    }

    public SplashInteractionListener bdAdListener = new SplashInteractionListener(){

        @Override
        public void onADLoaded() {
            Log.e("AdSplashPollActivity", "onADLoaded: ");
            isAdLoaded = true;
            EventTracker.track(getPositionId() + "002", getDescription() + "闪屏填充", "");
            Log.i("RSplashActivity", "onADLoaded");
        }

        @Override
        public void onAdFailed(String s) {
            Log.e("AdSplashPollActivity", "onAdFailed: ");
            Log.i("RSplashActivity", s);

            bdAdContainer.setVisibility(View.GONE);
            onShowAdFail();
        }

        @Override
        public void onAdCacheSuccess() {

        }

        @Override
        public void onAdCacheFailed() {

        }

        @Override
        public void onAdPresent() {
            Log.e("AdSplashPollActivity", "onAdPresent: ");
            Log.i("RSplashActivity", "onAdPresent");
            EventTracker.track(getPositionId() + "003", getDescription() + "闪屏展示", "");

        }

        @Override
        public void onAdClick() {
            Log.e("AdSplashPollActivity", "onAdClick: ");
            Log.i("RSplashActivity", "onAdClick");
            EventTracker.track(getPositionId() + "004", getDescription() + "闪屏点击", "");
        }

        @Override
        public void onAdDismissed() {
            Log.e("AdSplashPollActivity", "onAdDismissed: ");
            Log.i("RSplashActivity", "onAdDismissed");
            jumpNext();
        }

        @Override
        public void onLpClosed() {
            Log.e("AdSplashPollActivity", "onLpClosed: ");
            // Closing the ad's landing page closes the flow directly rather than through jumpNext.
            onShowAdClose();
        }
    };
}
