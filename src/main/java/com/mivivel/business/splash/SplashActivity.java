/*
 * Runs the launch screen. It fades in an icon and four tag images on staggered timers, and one
 * second after the last tag finishes it either shows the privacy agreement or calls init.
 * Accepting the agreement opens a policy dialog and, below Android Q, an optional phone-state
 * permission prompt; each outcome of that prompt calls init. With a network, init fetches user
 * info and then the remote config, and both the success and the failure of the config request call
 * startAdActivity. startAdActivity picks the next screen from VIP status, network state and the
 * first-launch flag, then finishes this activity.
 */
package com.mivivel.business.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.business.ad.FullScreenVideoSplashActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.net.NetWork;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.core.common.account.AccountHelper;
import app.core.common.account.AppInfo;
import app.core.common.callback.AgreementCallback;
import core.app.business.account.AccountManager;
import app.core.common.view.dialog.PolicyDialog;
import app.core.config.ConfigManager;
import app.core.config.cache.ConfigCache;
import app.core.dialog.AgreementDialog;
import app.core.dialog.PhonePermissionDialog;
import app.core.util.ChannelUtil;
import app.core.util.EventTracker;
import app.core.util.PermissionUtils;
import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;
import app.json.parser.JsonUtils;

import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class SplashActivity extends BaseActivity implements AgreementCallback {

    private ImageView iconImg;
    /**
     * Made visible and faded in one at a time by the delayed runnables in initSplashAnim, in the
     * order tag3, tag2, tag1, tag4.
     */
    private ImageView tag1, tag2, tag3, tag4;
    private ImageView bottomTextImg;
    /**
     * Set only inside requestConfig, so on a path that skips the config request (no network) it
     * stays false and startAdActivity neither opens the welcome screen nor adds the FIRST extra.
     */
    private boolean isFirstLaunch = false;//是否是安装APP后第一次启动

    private RxErrorHandler mErrorHandler;
    private RxPermissions rxPermissions;//权限申请

    private static boolean isAgreement;

    /**
     * 请求配置
     */
    private void requestConfig(){
        // The flag is read before markLaunched runs, so this launch still counts as the first;
        // swapping the two calls would make isFirstLaunch false on every launch.
        isFirstLaunch = AccountHelper.isFirstLaunch();
        if (isFirstLaunch){
            AccountHelper.markLaunched();
            //第一次启动
        }

        // The new-user flag is cleared right after tracking, so the activation event is sent once
        // per flag, while the daily-open event below is sent on every pass.
        if (PrefsUtil.isNewUser()){
            EventTracker.trackEvent("1001001","新用户激活");
            EventTracker.trackEventWithParams("1001001","新用户激活",null);
            PrefsUtil.clearNewUser();
        }
        EventTracker.trackEvent("1001002","用户每日打开");
        EventTracker.trackEventWithParams("1001002","用户每日打开",null);
        AccountHelper.clearCache();
        NetWork.getConfig(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // The parsed config is cached and set on ConfigManager before startAdActivity
                // runs, which then asks ConfigManager for isVip and isFullScreenAdEnabled.
                ConfigItem configItem = JsonUtils.fromJson(item.getData(), ConfigItem.class);
                ConfigCache.save(configItem);
                ConfigManager.getInstance().setConfig(configItem);
                //设置ad渠道
                PrefsUtil.putString("ad","at",configItem.getAdChannel());
                Log.d("SplashActivity", String.valueOf(configItem.getAfterRecharge()));
                startAdActivity();
            }

            @Override
            public void onFailed(Exception e) {
                // Only a failure whose message is exactly "401" logs the user out; any other
                // failure goes on to startAdActivity without a new config.
                if (String.valueOf(401).equals(e.getMessage())){
                    AccountHelper.logout(null);
                }
                startAdActivity();
            }
        });

    }

    private void showAgreementOrInit() {
        // Until the agreement is accepted, the dialog is shown and onAgreeClick carries the flow
        // on. After that, later launches go straight to init.
        if (!PrefsUtil.isAgreed()) {
            //未同意隐私协议
            AgreementDialog agreementDialog = new AgreementDialog(this);
            agreementDialog.show();
            agreementDialog.setListener(this);
        } else {
            init();
        }
    }

    private void init() {
        // Channel id, name and code are copied into the shared AppInfo before any network request
        // is made.
        AppInfo.instance().channelId = ChannelUtil.getChannelId();
        AppInfo.instance().channelName = ChannelUtil.getChannelName();
        AppInfo.instance().channelCode = ChannelUtil.getChannelCode();

        // A network type of 0 is the no-network case: the cached config is replaced with null, and
        // the flow skips user info and config and goes straight to startAdActivity.
        if (NetWork.getAPNType() == 0) {
            ToastUtil.showToast(R.string.toast_no_net_show_tips);
            ConfigCache.save(null);
            startAdActivity();
        } else {
            initConfig();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Window window = getWindow();
        View decorView = window.getDecorView();
        // With the transparent status bar set below, zeroing only the top inset lets the splash
        // content draw under the status bar while the left, right and bottom insets still apply.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @TargetApi(20)
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                // drop the top inset
                return defaultInsets.replaceSystemWindowInsets(
                        defaultInsets.getSystemWindowInsetLeft(), 0,
                        defaultInsets.getSystemWindowInsetRight(),
                        defaultInsets.getSystemWindowInsetBottom());
            }
        });
        // Requests an insets pass now, so the listener above runs for the first layout.
        ViewCompat.requestApplyInsets(decorView);
        window.setStatusBarColor(ContextCompat.getColor(this,  android.R.color.transparent));

        // This handler is used only by the phone-state permission request in onAgreeClick.
        mErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                    }
                })
                .build();

        // Kept in a field because onAgreeClick later hands it to PermissionUtils for the
        // phone-state request.
        rxPermissions = new RxPermissions(this);
        initSplashAnim();
    }

    private void initConfig() {
        EventTracker.trackEvent("2001001","闪屏页");
        // Config is requested only from the user-info callback, so user info is always fetched
        // first.
        NetWork.requestUserInfo(() -> requestConfig());
    }

    private void initSplashAnim() {
        iconImg = findViewById(R.id.iv_icon);
        bottomTextImg = findViewById(R.id.iv_bottom_text);
        tag1 = findViewById(R.id.iv_tag1);
        tag2 = findViewById(R.id.iv_tag2);
        tag3 = findViewById(R.id.iv_tag3);
        tag4 = findViewById(R.id.iv_tag4);

        // Timeline: the icon and bottom text fade in over 0 to 1000 ms, and tag3, tag2, tag1 and
        // tag4 start at 500, 800, 1100 and 1400 ms, each lasting 500 ms. tag4 therefore ends at
        // about 1900 ms, and with the one-second delay in its listener showAgreementOrInit runs at
        // about 2900 ms.
        AlphaAnimation iconAnimation = new AlphaAnimation(0f, 1f);
        iconAnimation.setDuration(1000);
        AlphaAnimation tag1Animation = new AlphaAnimation(0f, 1f);
        tag1Animation.setDuration(500);
        AlphaAnimation tag2Animation = new AlphaAnimation(0f, 1f);
        tag2Animation.setDuration(500);
        AlphaAnimation tag3Animation = new AlphaAnimation(0f, 1f);
        tag3Animation.setDuration(500);
        AlphaAnimation tag4Animation = new AlphaAnimation(0f, 1f);
        tag4Animation.setDuration(500);
        tag4Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //首次安装打开协议
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Back during the animation has finished the splash; nothing goes on then.
                        if (!isFinishing())
                            showAgreementOrInit();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iconImg.startAnimation(iconAnimation);
        // The same Animation instance drives both views, so the icon and the bottom text fade in
        // together.
        bottomTextImg.startAnimation(iconAnimation);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tag3.setVisibility(View.VISIBLE);
                tag3.startAnimation(tag3Animation);
            }
        }, 500);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tag2.setVisibility(View.VISIBLE);
                tag2.startAnimation(tag2Animation);
            }
        }, 800);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tag1.setVisibility(View.VISIBLE);
                tag1.startAnimation(tag1Animation);
            }
        }, 1100);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tag4.setVisibility(View.VISIBLE);
                tag4.startAnimation(tag4Animation);
            }
        }, 1400);
    }

    @Override
    public void onStart() {
        // isBackground is cleared before super.onStart runs.
        isBackground = false;
        super.onStart();
    }

    /**
     * Worked cases: a VIP user, or one with no network, goes to WelcomeActivity if this is the
     * first launch and shouldShowWelcome is true, and to MainActivity otherwise. A non-VIP user
     * with a network goes to FullScreenVideoSplashActivity when needsVip and the full-screen ad
     * flag are both true, and to SplashPollAdActivity otherwise; on first launch the ad screen
     * gets FIRST=true.
     */
    private void startAdActivity() {
        Intent intent;
        if (ConfigManager.getInstance().isVip() || (NetWork.getAPNType() == 0) ) {
            //vip用户 或 无网络，直接进入主界面
            if (isFirstLaunch && AccountManager.getInstance().shouldShowWelcome()) {
                //新手引导
                intent = new Intent(this, WelcomeActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
        } else {
            //非vip用户，进入开屏广告
            if (AccountManager.getInstance().needsVip()
                    && ConfigManager.getInstance().isFullScreenAdEnabled()) {
                //全屏视频开屏
                intent = new Intent(this, FullScreenVideoSplashActivity.class);
            } else {
                //普通开屏
                intent = new Intent(this, SplashPollAdActivity.class);
            }
            if (isFirstLaunch) {
                intent.putExtra("FIRST", true);
            }
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public void onAgreeClick() {
        // Runs the application's deferred setup as soon as the agreement is accepted, before the
        // policy dialog appears.
        MainApplication.getInstance().initOperation();

        PolicyDialog policyDialog = new PolicyDialog(this);
        policyDialog.setListener(new PolicyDialog.PolicyListener() {
            @Override
            public void onAgree() {
                // Without a network, init is skipped, so channel info is not copied into AppInfo
                // and no config is requested before the next screen opens.
                if (NetWork.getAPNType() == 0) {
                    ToastUtil.showToast(R.string.toast_no_net_show_tips);
                    startAdActivity();
                }else {

                    // From Android Q onward init runs at once. Below Q an explanation dialog comes
                    // first, then READ_PHONE_STATE is requested. Declining the dialog, or any
                    // permission result (granted, cancelled or failed), still calls init, so the
                    // permission never blocks startup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        init();
                    }else {
                        PhonePermissionDialog permissionDialog = new PhonePermissionDialog(SplashActivity.this, new PhonePermissionDialog.Listener() {
                            @Override
                            public void onConfirm() {
                                String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                                PermissionUtils.requestPermissions(new PermissionUtils.Callback() {
                                    @Override
                                    public void onSuccess(List<String> acceptedList) {
                                        init();
                                    }

                                    @Override
                                    public void onCancel() {
                                        init();
                                    }

                                    @Override
                                    public void onFailed(List<String> failedList) {
                                        init();
                                    }
                                }, rxPermissions, mErrorHandler, permissions);

                            }

                            @Override
                            public void onCancel() {
                                init();
                            }
                        }, 1);
                        permissionDialog.show();
                    }

                }

            }
        });
        policyDialog.show();
    }

}
