/*
 * Runs the app's main screen: a four-page ViewPager with a custom bottom tab bar whose selected
 * tab shows an animated icon loaded through Fresco. Tab clicks go through switchMainTab, which
 * moves the pager and redraws the bar; swipes reach switchBottomTab through onPageSelected. Member
 * status changes the routing: the dub tab is hidden, the mine tab opens the dub page, and that
 * page lights the mine tab. onCreate also seeds default effects on first run, asks the server
 * about updates, and may start a daily VIP dialog loop that continues in onActivityResult. A
 * network observer, active from onResume to onStop, refreshes the voice package and dub fragments
 * at most once per second.
 */
package com.mivivel.business.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.base.networkstate.NetStateChangeReceiver;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.tbruyelle.rxpermissions2.RxPermissions;

import core.app.business.account.AccountManager;
import app.voice.business.effect.NormalEffectItem;
import core.app.business.main.MainPagerAdapter;
import app.voice.business.floatview.effect.FloatEffectPresenter;
import core.app.common.network.NetStateListener;
import app.dialog.FloatPermissionDialog;
import app.dialog.OpenLinkDialog;
import app.dialog.TakeVipSuccessDialog;
import app.dialog.VipDialog;
import app.core.user.UserInfoManager;
import app.core.util.EventTracker;
import app.core.util.PermissionUtils;
import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;
import app.core.resource.ResourceText;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  程序的主界面 Activity
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * These values are passed to vpMain.setCurrentItem and compared with vpMain.getCurrentItem, so
     * they act as pager positions as well as keys for the bottom-tab switch.
     */
    public static final int PAGE_HOME           = 0;
    public static final int PAGE_VOICE_PACKAGE  = 1;
    public static final int PAGE_DUB            = 2;
    public static final int PAGE_MINE           = 3;

    private FloatEffectPresenter presenter;
    private MainPagerAdapter adapter;

    /**
     * Each tab has a clickable container, a static ImageView shown while unselected, an animated
     * SimpleDraweeView shown while selected, and a label; clearTab and switchBottomTab swap
     * between the two images.
     */
    private LinearLayout homeTab;
    private LinearLayout packageTab;
    private LinearLayout dubTab;
    private LinearLayout mineTab;
    private ViewPager vpMain;

    private ImageView homeImg;
    private ImageView packageImg;
    private ImageView dubImg;
    private ImageView mineImg;
    private SimpleDraweeView homeIcon;
    private SimpleDraweeView packageIcon;
    private SimpleDraweeView dubIcon;
    private SimpleDraweeView mineIcon;
    private TextView homeText;
    private TextView packageText;
    private TextView dubText;
    private TextView mineText;

    /**
     * dubNewTag is the dub tab's red dot, shown while PrefsUtil.isDubRead is false; dubPart is
     * hidden in bindViews for members.
     */
    private ImageView dubNewTag;
    public RelativeLayout dubPart;

    //动画
    private Animatable homeAnim;
    /**
     * Together with homeAnim, these handles are filled asynchronously when Fresco reports the
     * final image in initAnim, and they stay null until then, which is why switchBottomTab checks
     * each one before starting it.
     */
    private Animatable packageAnim;
    private Animatable dubAnim;
    private Animatable mineAnim;

    /**
     * Both lists are built only in the first-run seeding branch of onCreate.
     */
    private ArrayList<NormalEffectItem> defaultSelectedItems;
    private ArrayList<NormalEffectItem> backgroundSelectedItems;
    /**
     * Created on the step 3 path before the 1002 request starts, then shown when that request
     * returns.
     */
    private TakeVipSuccessDialog successDialog;

    /**
     * The order matters: the adapter must exist before bindViews attaches it, and bindViews must
     * run before switchBottomTab, checkRedPoint and the permission and dialog steps, which all
     * touch bound views or rxPermissions.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //设置 adapter
        adapter = new MainPagerAdapter(getSupportFragmentManager());

        bindViews();
        switchBottomTab(PAGE_HOME);

        updateStatusBarWithLightNoBar();

        //RxJava 的异常处理
        mErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException){

                        } else {

                        }
                    }
                }).build();

        //录音权限
        rxPermissions = new RxPermissions(this);

        // The prompted flag is set the first time this runs without record permission, so later
        // launches skip this branch.
        if (!PrefsUtil.isPermissionPrompted() && !PermissionUtils.hasRecordPermission(rxPermissions)) {

            PrefsUtil.setPermissionPrompted(true);
        }

        //判断是否具有录音权限，若具有则显示浮窗
        if (PermissionUtils.hasRecordPermission(rxPermissions)){
            // The float window is shown only when record permission is held and the saved
            // float-window setting is on; onOpenPermissionListener turns that setting on.
            if (PrefsUtil.isFloatWindowOn()) {
                FloatService.getInstance().show(MainApplication.getInstance().getBaseContext());
            }
        }

        if (!PrefsUtil.isEffectDataInit()) {
            PrefsUtil.setEffectDataInit(true);
        }

        //初始化默认选中的音效和背景
        if (!PrefsUtil.isSelectedEffectsInit()) {
            // The flag is set before the items are added, so if seeding throws partway it is not
            // retried on a later launch.
            presenter = new FloatEffectPresenter(this);
            PrefsUtil.setSelectedEffectsInit(true);

            // Double-brace initialisation makes an anonymous ArrayList subclass holding two voice
            // effects; the backgrounds below are built the same way with asset file names.
            defaultSelectedItems = new ArrayList<NormalEffectItem>(){{
                add(new NormalEffectItem(R.string.voice_effect_title_remaining_man, R.drawable.voice_effects_icon_4, ResourceText.getString(R.string.default_voice),
                        false, true, 35, 25));
                add(new NormalEffectItem(R.string.voice_effect_title_loli, R.drawable.voice_effects_icon_8, ResourceText.getString(R.string.default_voice),
                        false, false, 40, 90));
            }};

            backgroundSelectedItems = new ArrayList<NormalEffectItem>(){{
                add(new NormalEffectItem(R.string.voice_background_title_rain, R.drawable.voice_background_effects_icon_2, "bg_rain.mp3",
                        false, true, 50, 50));
                add(new NormalEffectItem(R.string.voice_background_title_thunder, R.drawable.voice_background_effects_icon_3, "bg_thunder.mp3",
                        false, true, 50, 50));
            }};

            if (defaultSelectedItems != null) {
                for (NormalEffectItem item : defaultSelectedItems) {
                    // Voices go through addEffect and backgrounds through addBackground, both
                    // static calls on FloatEffectPresenter.
                    FloatEffectPresenter.addEffect(item, false);
                }
            }
            if (backgroundSelectedItems != null) {
                for (NormalEffectItem item : backgroundSelectedItems) {
                    FloatEffectPresenter.addBackground(item);
                }
            }
        }

        //检查是否存在红点
        checkRedPoint();

        // The update check runs on every creation of this activity, with no throttling.
        checkUpdate();

        //登录时，每日升级会员弹框
        boolean needDialog = false;
        // The daily VIP dialog shows only for an eligible user without VIP. It is marked as shown
        // before it opens, so it appears at most once per eligibility period even if the user
        // leaves without acting.
        if (AccountManager.getInstance().needsVip()) {
            if (AccountManager.getInstance().isDailyVipEligible()) {
                needDialog = true;
                AccountManager.getInstance().markDailyVipShown();
            }
        }

        if(needDialog) {
            final VipDialog dialog = new VipDialog(this, "2002005", "首页点击放弃领取按钮");
            // The listener starts DailyFreeAdActivity with request code 1001, and onActivityResult
            // builds a new VipDialog when that request returns.
            dialog.setListener(new VipDialog.ActionListener() {
                @Override
                public void onAction(Activity activity) {
                    if (activity == null) {
                        return;
                    }
                    JSONObject params = new JSONObject();
                    try {
                        // VipDialog.step is a static value read at click time and sent as a string
                        // under the count key.
                        params.put("count", String.valueOf(VipDialog.step));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventTracker.trackEventWithParams("2002002", "首页点击免费领会员按钮次数", params);

                    Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                    intent.putExtra("des", "首页免费领会员");
                    intent.putExtra("pos", "3002");
                    startActivityForResult(intent, 1001, new Bundle());
                }
            });

            dialog.showAndLog("2002001", "主页每日会员弹出");
        }
    }

    /**
     * 绑定组件视图
     */
    private void bindViews(){
        // The pager is set to the home page before this activity registers as its listener, so
        // onPageSelected does not fire for it; onCreate calls switchBottomTab explicitly instead.
        vpMain = findViewById(R.id.vp_main);
        vpMain.setAdapter(adapter);
        vpMain.setCurrentItem(PAGE_HOME);
        vpMain.addOnPageChangeListener(this);

        homeImg = findViewById(R.id.iv_home_img);
        packageImg = findViewById(R.id.iv_package_img);
        dubImg = findViewById(R.id.iv_dub_img);
        mineImg = findViewById(R.id.iv_mine_img);

        homeIcon = findViewById(R.id.sdv_home_icon);
        packageIcon = findViewById(R.id.sdv_package_icon);
        dubIcon = findViewById(R.id.sdv_dub_icon);
        mineIcon = findViewById(R.id.sdv_mine_icon);

        homeText = findViewById(R.id.tv_home_text);
        packageText = findViewById(R.id.tv_package_text);
        dubText = findViewById(R.id.tv_dub_text);
        mineText = findViewById(R.id.tv_mine_text);

        homeTab = findViewById(R.id.ll_home_tab);
        packageTab = findViewById(R.id.ll_package_tab);
        dubTab = findViewById(R.id.ll_dub_tab);
        mineTab = findViewById(R.id.ll_mine_tab);

        dubNewTag = findViewById(R.id.iv_dub_new);
        dubPart = findViewById(R.id.dub_part);

        // Hiding the dub tab for members goes with onMineTabClicked and the member branch of
        // switchBottomTab, which map the dub page onto the mine tab.
        if (UserInfoManager.getInstance().isMember()) {
            dubPart.setVisibility(View.GONE);
        }

        // Both calls need the icons and tab containers bound above.
        initAnim();
        initTabListener();
    }

    /**
     * 检查是否有红点
     */
    private void checkRedPoint() {
        // This only shows the dot; it is hidden again by setDubAlreadyRead when a non-member
        // reaches the dub page.
        boolean dubRead = PrefsUtil.isDubRead();

        if (!dubRead) {
            dubNewTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is the JSON object {"type":4}.
            jsonObject.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        NetWork.request(NetWork.CHECK_UPDATE, json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                String msg = data.getMessage();
                // An empty or null data field means there is no update, and only the server message
                // is shown. Otherwise the data must be JSON with version, storeUrl and title; a
                // missing key throws JSONException and no dialog is shown.
                if (TextUtils.isEmpty(data.getData())) {
                    ToastUtil.showToast(msg);
                } else {
                    try {
                        JSONObject object = new JSONObject(data.getData());
                        String version = object.getString("version");
                        String download = object.getString("storeUrl");
                        String title = object.getString("title");
                        final OpenLinkDialog dialog = new OpenLinkDialog(MainActivity.this,
                                title, msg, download);
                        dialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception exception) {
                // Any failure of the update request shows the generic error toast.
                ToastUtil.showToast(R.string.toast_error);
            }
        });
    }

    /**
     * Resets all four tabs to the unselected look: static image visible, animated icon gone, label
     * in the gray used for inactive tabs; switchBottomTab calls this first and then highlights one
     * tab.
     */
    private void clearTab(){
        homeImg.setVisibility(View.VISIBLE);
        homeIcon.setVisibility(View.GONE);
        packageImg.setVisibility(View.VISIBLE);
        packageIcon.setVisibility(View.GONE);
        dubImg.setVisibility(View.VISIBLE);
        dubIcon.setVisibility(View.GONE);
        mineImg.setVisibility(View.VISIBLE);
        mineIcon.setVisibility(View.GONE);

        homeText.setTextColor(Color.parseColor("#9FA1AC"));
        packageText.setTextColor(Color.parseColor("#9FA1AC"));
        dubText.setTextColor(Color.parseColor("#9FA1AC"));
        mineText.setTextColor(Color.parseColor("#9FA1AC"));
    }

    /**
     * 点击首页按钮
     */
    private void onHomeTabClicked(View v){
        // The early return skips a switch to the page already shown; in the package and mine
        // handlers it also keeps the click event from being logged.
        if (vpMain.getCurrentItem() == PAGE_HOME) {
            return;
        }
        switchMainTab(PAGE_HOME);
    }

    /**
     * 点击语音包按钮，将 vpMain 调整到语音包选择的界面
     */
    private void onPackageTabClicked(View v){
        if (vpMain.getCurrentItem() == PAGE_VOICE_PACKAGE) {
            return;
        }
        EventTracker.trackEvent("2008001", "首页点击语音包模块");

        //并跳转到语音包页面
        switchMainTab(PAGE_VOICE_PACKAGE);
    }

    /**
     * 点击配音按钮
     */
    private void onDubTabClicked(View v){
        if (vpMain.getCurrentItem() == PAGE_DUB) {
            return;
        }
        switchMainTab(PAGE_DUB);
    }

    private void initAnim(){
        // Each URI points Fresco at an animated drawable resource, with the package name as host
        // and the resource id as path.
        Uri homeUri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.main_tab_home_anim);
        Uri packageUri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.main_tab_package_anim);
        Uri dubUri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.main_tab_dub_anim);
        Uri mineUri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.main_tab_mine_anim);
        PipelineDraweeControllerBuilder homeBuilder = Fresco.newDraweeControllerBuilder().setUri(homeUri);
        homeBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                // The animation starts as soon as it loads, and the handle is kept so
                // switchBottomTab can restart it each time its tab is selected.
                if (anim != null) {
                    anim.start();
                    homeAnim = anim;
                }
            }
        });

        homeIcon.setController(homeBuilder.build());

        PipelineDraweeControllerBuilder dubBuilder = Fresco.newDraweeControllerBuilder().setUri(dubUri);
        dubBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                if (anim != null) {
                    anim.start();
                    dubAnim = anim;
                }
            }
        });

        dubIcon.setController(dubBuilder.build());

        PipelineDraweeControllerBuilder packageBuilder = Fresco.newDraweeControllerBuilder().setUri(packageUri);
        packageBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                if (anim != null) {
                    anim.start();
                    packageAnim = anim;
                }
            }
        });

        packageIcon.setController(packageBuilder.build());

        PipelineDraweeControllerBuilder mineBuilder = Fresco.newDraweeControllerBuilder().setUri(mineUri);
        mineBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                if (anim != null) {
                    anim.start();
                    mineAnim = anim;
                }
            }
        });

        mineIcon.setController(mineBuilder.build());
    }

    /**
     * TAB 标记点击的监听器
     */
    private void initTabListener(){
        homeTab.setOnClickListener(v -> {
            onHomeTabClicked(v);
        });
        packageTab.setOnClickListener(v -> {
            onPackageTabClicked(v);
        });
        dubTab.setOnClickListener(v -> {
            onDubTabClicked(v);
        });
        mineTab.setOnClickListener(v -> {
            onMineTabClicked(v);
        });
    }

    /**
     * 点击我的按钮
     */
    private void onMineTabClicked(View v){
        // The guard compares with PAGE_MINE, but for members the target is PAGE_DUB, whose
        // bottom-bar case lights the mine tab.
        if (vpMain.getCurrentItem() == PAGE_MINE) {
            return;
        }
        EventTracker.trackEvent("2010001", "首页点击我的模块");

        if (UserInfoManager.getInstance().isMember()) {
            switchMainTab(PAGE_DUB);
        } else {
            switchMainTab(PAGE_MINE);
        }
    }

    /**
     * 设置配音是否已读
     */
    private void setDubAlreadyRead() {
        //设置"配音"界面下的新特征已读
            boolean dubRead = PrefsUtil.isDubRead();
            // Persists the read flag and hides the red dot once; switchBottomTab calls it only in
            // the non-member PAGE_DUB case.
            if (!dubRead) {
                PrefsUtil.setDubRead(true);
                dubNewTag.setVisibility(View.GONE);
        }
    }


    /**
     * Example: a member at position 2 gets clearTab, then PAGE_DUB lights the mine label and icon
     * and starts mineAnim, then falls into PAGE_MINE, which does the same again, so the mine tab
     * appears selected. A value outside 0 to 3 leaves every tab cleared.
     */
    private void switchBottomTab(int page){
        clearTab();
        if (UserInfoManager.getInstance().isMember()) {
            switch (page){
                case PAGE_HOME:
                    homeText.setTextColor(Color.parseColor("#101533"));
                    homeIcon.setVisibility(View.VISIBLE);
                    if (homeAnim != null) {
                        homeAnim.start();
                    }
                    break;
                case PAGE_VOICE_PACKAGE:
                    packageText.setTextColor(Color.parseColor("#101533"));
                    packageIcon.setVisibility(View.VISIBLE);
                    if (packageAnim != null) {
                        packageAnim.start();
                    }
                    break;
                case PAGE_DUB:
                    mineText.setTextColor(Color.parseColor("#101533"));
                    mineIcon.setVisibility(View.VISIBLE);
                    if (mineAnim != null) {
                        mineAnim.start();
                    }
                    // falls through to PAGE_MINE
                case PAGE_MINE:
                    mineText.setTextColor(Color.parseColor("#101533"));
                    mineIcon.setVisibility(View.VISIBLE);
                    if (mineAnim != null) {
                        mineAnim.start();
                    }
                    break;
            }
        } else {
            switch (page){
                case PAGE_HOME:
                    homeText.setTextColor(Color.parseColor("#101533"));
                    homeIcon.setVisibility(View.VISIBLE);
                    if (homeAnim != null) {
                        homeAnim.start();
                    }
                    break;
                case PAGE_VOICE_PACKAGE:
                    packageText.setTextColor(Color.parseColor("#101533"));
                    packageIcon.setVisibility(View.VISIBLE);

                    if (packageAnim != null) {
                        packageAnim.start();
                    }
                    break;
                case PAGE_DUB:
                    // Selecting the dub page is what marks it read, which happens only in the
                    // non-member branch.
                    setDubAlreadyRead();
                    dubText.setTextColor(Color.parseColor("#101533"));
                    dubIcon.setVisibility(View.VISIBLE);

                    if (dubAnim != null) {
                        dubAnim.start();
                    }
                    break;
                case PAGE_MINE:
                    mineText.setTextColor(Color.parseColor("#101533"));
                    mineIcon.setVisibility(View.VISIBLE);

                    if (mineAnim != null) {
                        mineAnim.start();
                    }
                    break;
            }
        }
    }

    /**
     * View.getTop is relative to the parent and is 0 before the first layout pass, so callers need
     * this after layout.
     */
    public int getBottomBarTop() {
        View ll = findViewById(R.id.ll_bottom_tab);
        return ll.getTop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // a swipe moves the pager; the bottom bar follows
        switchBottomTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 切换到指定的页面
     */
    public void switchMainTab(int page){
        // Moves the pager and the bottom bar; a swipe updates the bar through onPageSelected.
        vpMain.setCurrentItem(page);
        // When page differs from the current item, setCurrentItem also fires onPageSelected, so
        // the bar is redrawn twice; clearTab at the start of each redraw makes the second pass
        // give the same result. When page is already current, only this direct call updates the
        // bar.
        switchBottomTab(page);
    }

    /**
     * onAuthorize uses rxPermissions and mErrorHandler, which are assigned in onCreate, so this
     * listener must only fire after onCreate has run.
     */
    public FloatPermissionDialog.AuthorizeListener onOpenPermissionListener = new FloatPermissionDialog.AuthorizeListener(){
        @Override
        public void onAuthorize() {
            PermissionUtils.requestPermissions(new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    // The saved setting is switched on before the window is shown, so later
                    // onCreate calls bring the float window back while record permission is held.
                    PrefsUtil.setFloatWindowOn(true);
                    FloatService.getInstance().show(MainActivity.this);
                }

                @Override
                public void onDeniedForever(List<String> deniedPermissions) {
                    // With the overlay already granted, any permanently denied entry means another
                    // permission was refused, so the record-permission toast is shown; otherwise
                    // the overlay prompt is shown.
                    if (PermissionUtils.isOverlayGranted()) {
                        if (deniedPermissions.size() > 0) {
                            ToastUtil.showToast(R.string.mine_recode_request_permission);
                        }

                    } else {
                        ToastUtil.showToast(R.string.mine_float_window_request_permission);
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    if (PermissionUtils.isOverlayGranted()) {
                        // Removes SYSTEM_ALERT_WINDOW entries from the given list in place;
                        // decrementing k re-checks the element that shifts into slot k. Example:
                        // [SYSTEM_ALERT_WINDOW, RECORD_AUDIO] becomes [RECORD_AUDIO] and k returns
                        // to 0, which then checks RECORD_AUDIO.
                        for (int k = 0; k < deniedPermissions.size(); ++k) {
                            if (deniedPermissions.get(k).equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                deniedPermissions.remove(k);
                                --k;
                            }
                        }
                        // Only denials other than the overlay, which is already granted here,
                        // produce the toast.
                        if (deniedPermissions.size() > 0) {
                            ToastUtil.showToast(R.string.toast_permission_need_tips);
                        }
                    } else {
                        ToastUtil.showToast(R.string.mine_float_window_request_permission);
                    }
                }
            }, rxPermissions, mErrorHandler);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Both are assigned in onCreate and passed to PermissionUtils by onOpenPermissionListener.
     */
    private RxErrorHandler mErrorHandler;
    private RxPermissions rxPermissions;

    // 是否应该刷新列表
    private boolean shouldRefresh = true;
    /**
     * Only a change to a known connected type triggers a refresh. shouldRefresh blocks repeats for
     * 1000 ms, and changes in that window are dropped, not deferred: a connection at 0 s
     * refreshes, one at 0.4 s is ignored, one at 1.2 s refreshes again.
     */
    private NetStateListener netStateChangeObserver = new NetStateListener() {
        @Override
        public void onNetworkChanged(NetworkUtils.NetworkType networkType) {
            if (networkType != NetworkUtils.NetworkType.NETWORK_NO &&
                    networkType != NetworkUtils.NetworkType.NETWORK_UNKNOWN) {
                if (shouldRefresh) {
                    refreshVoicePackageFragmentData();
                    shouldRefresh = false;

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            shouldRefresh = true;
                        }
                    }, 1000);
                }
            }
        }

        @Override
        public void onNetworkUnavailable() {

        }
    };

    private boolean isInShow = false;

    @Override
    public void onResume() {
        super.onResume();

        //监听网络波动，网络变化自动刷新
        NetStateChangeReceiver.registerObserver(netStateChangeObserver);

        //是否应该重启
        if (UserInfoManager.shouldRelaunch()) {
            // After 300 ms the app's own launch intent is started with FLAG_ACTIVITY_CLEAR_TOP,
            // restarting from the launcher activity.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent i = getPackageManager()
                            .getLaunchIntentForPackage(getPackageName());

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }, 300);
        }

        // isInShow is true only between onResume and onPause and is exposed through isInShow().
        isInShow = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInShow = false;
    }

    public boolean isInShow(){
        return isInShow;
    }

    @Override
    public void onStop() {
        super.onStop();
        NetStateChangeReceiver.unregisterObserver(netStateChangeObserver);

    }

    /**
     * Refreshes the dub fragment as well as the voice package fragment; the network observer and
     * the 1002 result path both call it.
     */
    public void refreshVoicePackageFragmentData() {
        adapter.getVoicePackageFragment().refreshDataSetChanged();
        adapter.getDubFragment().refreshDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so these branches run however the ad activity finished. Each
        // 1001 result opens a new VipDialog; when its button is clicked with VipDialog.step equal
        // to 3, the ad launch uses 1002 instead, which ends the loop.
        if(requestCode == 1001) {
            final VipDialog dialog = new VipDialog(this, "2002005", "首页点击放弃领取按钮");
            dialog.setListener(new VipDialog.ActionListener() {
                @Override
                public void onAction(Activity activity) {
                    if (activity == null) {
                        return;
                    }
                    JSONObject params = new JSONObject();
                    try {
                        params.put("count", String.valueOf(VipDialog.step));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventTracker.trackEventWithParams("2002002", "首页点击免费领会员按钮次数", params);

                    Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                    intent.putExtra("des", "首页免费领会员");
                    intent.putExtra("pos", "3002");
                    if (VipDialog.step == 3) {
                        successDialog = new TakeVipSuccessDialog(MainActivity.this);
                        startActivityForResult(intent, 1002, new Bundle());
                    } else {
                        startActivityForResult(intent, 1001, new Bundle());
                    }
                }
            });
            // Here the dialog opens with show(), not the showAndLog call used in onCreate.
            dialog.show();
        } else if (requestCode == 1002) {
            // When refreshVip returns false, the voice package and dub fragments are refreshed
            // after a 500 ms delay; when it returns true, they are not refreshed.
            boolean hasDialog = adapter.getHomeFragment().refreshVip();
            if (!hasDialog) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshVoicePackageFragmentData();
                    }
                }, 500);
            }
            // successDialog is assigned on the step 3 path, which is also the only place that starts
            // a request with 1002; a screen recreated meanwhile makes a new one.
            if (successDialog == null)
                successDialog = new TakeVipSuccessDialog(this);
            successDialog.show();

        }
    }
}
