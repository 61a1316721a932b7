/*
 * Runs the app's home screen. It builds a feature tile grid and a banner whose entries depend on
 * the user's VIP state, a scrollable pager of voice package tabs filled by a presenter, a floating
 * search bar, and a launcher grid of apps kept in a VirtualCore space. Taps route to activities
 * and are logged through EventTracker. VIP-gated actions open VipDialog or AdRetryState, whose
 * listeners start ad activities for a result, and onActivityResult picks the follow-up from the
 * request code. The flag needRefresh defers voice data reloads to onResume, and a local
 * VIPReceiver, registered in onCreate and unregistered in onDestroy, rebuilds the VIP-dependent
 * views.
 */
package com.mivivel.business.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.app.lib.c.core.VirtualCore;
import com.app.remote.InstalledAppInfo;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jyvoice.elite.R;
import com.mivivel.base.BaseItem;
import com.mivivel.business.effects.VoiceEffectsActivity;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.home.intimetutorial.ChangeVoiceTutorialActivity;
import com.mivivel.business.home.intimetutorial.VideoTutorialActivity;
import com.mivivel.business.home.search.SearchVoiceActivity;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.realtime.activity.LoadingActivity;
import com.mivivel.business.realtime.model.AppInfoLite;
import com.mivivel.business.stamps.StampsActivity;
import com.mivivel.business.synthesize.TextToVoiceActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.widget.FloatScrollView;
import com.mivivel.widget.MyIndicateView;
import com.mivivel.widget.ScrollLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RoundLinesIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import app.core.base.BaseFragment;
import core.app.business.account.AccountManager;
import core.app.business.home.TabGridAdapter;
import core.app.business.home.TabItem;
import app.core.business.home.banner.BannerAdapter;
import app.core.business.home.banner.BannerItem;
import shared.core.module.launcher.adapter.HeaderWrapperAdapter;
import shared.core.module.launcher.adapter.LaunchpadAdapter;
import shared.core.module.launcher.item.AddAppItem;
import shared.core.module.launcher.model.AppInstaller;
import shared.core.module.launcher.model.AppItem;
import shared.core.module.launcher.model.InstalledAppItem;
import shared.core.module.launcher.loader.AppInstallChecker;
import app.core.business.voicepackage.VoicePackagePagerAdapter;
import app.core.business.voicepackage.VoicePackagePresenter;
import core.app.business.weather.WeatherLoader;
import app.core.user.UserInfoManager;
import app.dialog.AdRetryState;
import app.dialog.FloatPermissionDialog;
import app.dialog.OpenLinkDialog;
import app.dialog.TakeVipSuccessDialog;
import app.dialog.VipDialog;
import app.core.resource.ResourceText;
import core.app.util.DisplayUtil;
import app.core.util.EventTracker;
import app.core.util.PermissionUtils;
import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;
import app.json.parser.JsonUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fragment serves three click sources: onClick handles the real-time and tutorial buttons,
 * clickItem handles the tile grid through TabGridAdapter, and OnBannerClick handles the banner
 * pages.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, TabGridAdapter.OnTabClickListener, OnBannerListener {
    /**
     * Any return from the ad started with this code opens another AdRetryState, so the user can
     * keep going until the retry count reaches the success path.
     */
    public static final int REQUEST_CODE_OF_REWARDED_AD = 888;
    /**
     * Returning with this code, like REQUEST_CODE_OF_SUCCESS_PRIZE, refreshes the package data and
     * shows successDialog.
     */
    public static final int REQUEST_CODE_OF_RETRY_AD = 889;
    /**
     * Only a RESULT_OK return from FavoriteActivity with this code switches the main tab to the
     * voice packages.
     */
    private static final int REQUEST_CODE_OF_FAVORITE = 100;
    /**
     * Chosen over REQUEST_CODE_OF_DAILY_PRIZE only when VipDialog.step is 3 and the dialog was not
     * opened from a locked feature.
     */
    private final int REQUEST_CODE_OF_SUCCESS_PRIZE = 2024;
    private final int REQUEST_CODE_OF_DAILY_PRIZE = 2023;
    /**
     * Set by refreshDataSetChanged when a reload cannot run now, read in onResume, and cleared at
     * the end of setupVoiceTabs.
     */
    private boolean needRefresh = false;
    private TabGridAdapter adapter;
    private VoicePackagePagerAdapter tabAdapter;
    private RecyclerView rvTab;
    private ViewPager adViewPager;
    private TakeVipSuccessDialog successDialog;
    /**
     * The first TabItem argument is the id that clickItem switches on, and list order is grid
     * order. The bonus tile (id 2) is added only for an active, unexpired VIP. This initializer
     * runs once per fragment instance, and later VIP changes rebuild the list in refreshVip.
     */
    private ArrayList<TabItem> tabGridItems = new ArrayList<TabItem>() {
        {
            add(new TabItem(0, R.drawable.home_effects, ResourceText.getString(R.string.home_tab_title_01)));
            add(new TabItem(4, R.drawable.home_synthesize, ResourceText.getString(R.string.home_tab_title_05)));
            if (UserInfoManager.getInstance().isVip() && !UserInfoManager.getInstance().isVipExpired()) {
                add(new TabItem(2, R.drawable.home_bonus, ResourceText.getString(R.string.vip_mission_todo_bonus)));
            }
            add(new TabItem(5, R.drawable.home_setting_float, ResourceText.getString(R.string.home_tab_title_06)));
            add(new TabItem(3, R.drawable.home_favorite, ResourceText.getString(R.string.home_tab_title_04)));
        }
    };
    /**
     * The same tiles without the bonus entry. Used directly when VIP has expired, and copied as
     * the base list in refreshVip, so this list itself is never changed.
     */
    private ArrayList<TabItem> noVipTabGridItems = new ArrayList<TabItem>() {
        {
            add(new TabItem(0, R.drawable.home_effects, ResourceText.getString(R.string.home_tab_title_01)));
            add(new TabItem(4, R.drawable.home_synthesize, ResourceText.getString(R.string.home_tab_title_05)));
            add(new TabItem(5, R.drawable.home_setting_float, ResourceText.getString(R.string.home_tab_title_06)));
            add(new TabItem(3, R.drawable.home_favorite, ResourceText.getString(R.string.home_tab_title_04)));
        }
    };
    private LinearLayout weatherLayout;
    private ImageView weatherIcon;
    private TextView weatherText;
    private TextClock tvTime;
    private TextClock tvDate;
    private TextClock tvWeek;
    private RelativeLayout topLayout;
    private LinearLayout topContainerLayout;
    private LinearLayout searchParentLayout;
    private LinearLayout searchBar;
    private EditText searchInputText;
    private MyIndicateView indicateView;
    private Banner banner;
    private TabLayout voiceTabLayout;
    private TabLayout tabLayout;
    private ViewPager vpPackage;
    private RecyclerView mLauncherView;
    private LaunchpadAdapter mLaunchpadAdapter;
    private VoicePackagePresenter presenter;
    private Button btnUseTutorial;
    private Button btnVideoShow;
    private ImageView realPageInnerBtn;
    private FloatPermissionDialog permissionDialog;
    private VIPReceiver vipReceiver;
    private ScrollLayout scrollLayout;
    private AppBarLayout mAppBarLayout;
    private ImageView upTop;
    private ImageView backToHomeImg;
    private FloatScrollView floatScrollView;

    private ImageView ivAdHandle;


    /**
     * Banner types match the cases in OnBannerClick: 0 opens the tutorial, 3 opens the dub tab and
     * 2 opens stamps. The dub page is left out when dubbing is disabled, and the bonus page is
     * shown only to an active VIP.
     */
    private ArrayList<BannerItem> bannerItems = new ArrayList<BannerItem>() {
        {
            add(new BannerItem(0, R.drawable.home_banner_tutorial));
            if (!UserInfoManager.getInstance().isDubDisabled()) {
                add(new BannerItem(3, R.drawable.home_banner_dub));
            }
            if (UserInfoManager.getInstance().isVip() && !UserInfoManager.getInstance().isVipExpired()) {
                add(new BannerItem(2, R.drawable.home_banner_bonus));
            }
        }
    };

    private RxErrorHandler mErrorHandler;
    private RxPermissions rxPermissions;
    /**
     * Runs when the user agrees in FloatPermissionDialog. The permission request result decides
     * between turning the float window on and showing one of several toasts.
     */
    public FloatPermissionDialog.AuthorizeListener onOpenPermissionListener = new FloatPermissionDialog.AuthorizeListener() {
        @Override
        public void onAuthorize() {
            PermissionUtils.requestPermissions(new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    // The preference is stored before the window is shown, so the on state is kept
                    // even if showing fails.
                    PrefsUtil.setFloatWindowOn(true);
                    FloatService.getInstance().show(getContext());
                }

                @Override
                public void onDenied(List<String> permissions) {
                    // If the overlay permission is granted, the overlay entries are dropped from
                    // the list in place, and a toast appears only if other permissions are still
                    // missing.
                    if (PermissionUtils.isOverlayGranted()) {
                        for (int i = 0; i < permissions.size(); i++) {
                            if (permissions.get(i).equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                                permissions.remove(i);
                                // Steps the index back after a removal so the element that shifted
                                // into slot i is checked too. Example: for [SYSTEM_ALERT_WINDOW,
                                // RECORD_AUDIO], i goes 0 → -1 → 0, then RECORD_AUDIO is checked
                                // and one entry remains, so the toast shows.
                                i--;
                            }
                        }
                        if (permissions.size() > 0) {
                            ToastUtil.showToast(R.string.toast_permission_need_tips);
                        }
                    } else {
                        ToastUtil.showToast(R.string.mine_float_window_request_permission);
                    }
                }

                @Override
                public void onDeniedForever(List<String> permissions) {
                    // Unlike onDenied, no overlay entries are filtered here, so any non-empty list
                    // with overlay granted gives the record-permission toast.
                    if (PermissionUtils.isOverlayGranted()) {
                        if (permissions.size() > 0) {
                            ToastUtil.showToast(R.string.mine_recode_request_permission);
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

    @Override
    public void OnBannerClick(Object data, int position) {
        // Assumes the banner data are the BannerItem objects given to BannerAdapter. Any type
        // without a matching case is ignored.
        BannerItem bannerItem = ((BannerItem) data);
        switch (bannerItem.getType()) {
            case 0: {
                EventTracker.trackEvent("2003001", "首页点击banner使用教程");
                startActivity(new Intent(getActivity(), UsingTutorialActivity.class));
                break;
            }
            case 1: {
                // Type 1 is not added to bannerItems here. If it is shown, it opens the permission
                // dialog only while record permission is missing.
                if (!PermissionUtils.hasRecordPermission(rxPermissions)) {
                    showFloatPermissionDialog();
                } else {
                    ToastUtil.showToast(R.string.toast_already_open_permission);
                }
                break;
            }
            case 2: {
                EventTracker.trackEvent("2011001", "首页点击点券板块");
                Intent intent = new Intent(getActivity(), StampsActivity.class);
                startActivity(intent);
                break;
            }
            case 3: {
                ((MainActivity) getActivity()).switchMainTab(MainActivity.PAGE_DUB);
                break;
            }
        }
    }

    @Override
    public void clickItem(int tabItemId) {
        switch (tabItemId) {
            case 0: {
                if (UserInfoManager.getInstance().isEffectLocked()) {
                    // Opens VipDialog with ifNeedVip true, so its listener always uses
                    // REQUEST_CODE_OF_DAILY_PRIZE and never the success path.
                    showToVipDialog();
                    return;
                } else {
                    EventTracker.trackEvent("2004001", "首页点击变声器模块");
                    startActivity(new Intent(getActivity(), VoiceEffectsActivity.class));
                }
                break;
            }
            case 1: {
                ((MainActivity) getActivity()).switchMainTab(MainActivity.PAGE_VOICE_PACKAGE);
                break;
            }

            case 2: {
                EventTracker.trackEvent("2011001", "首页点击点券板块");
                startActivity(new Intent(getActivity(), StampsActivity.class));
                break;
            }
            case 3: {
                EventTracker.trackEvent("2006001", "首页点击我的收藏板块");
                // Started for a result so that onActivityResult can switch to the voice package
                // tab when favorites return RESULT_OK.
                startActivityForResult(new Intent(getActivity(), FavoriteActivity.class), REQUEST_CODE_OF_FAVORITE);
                break;
            }
            case 4: {
                EventTracker.trackEvent("2005001", "首页点击文字转语音板块");
                TextToVoiceActivity.startActivity(getContext());
                break;
            }
            case 5: {
                EventTracker.trackEvent("2007001", "首页点击悬浮窗设置模块");
                startActivity(new Intent(getActivity(), FloatViewSettingActivity.class));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initView();
        // Walks the whole tree from the root layout, so touching anything but a text field hides
        // the keyboard.
        setupUI(findViewById(R.id.rl_home_root_layout));
        // Passed to PermissionUtils.requestPermissions, and its listener takes no action for
        // either kind of error.
        mErrorHandler = RxErrorHandler
                .builder()
                .with(getActivity())
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                            // 网络未链接
                        } else {
                            // 其它异常
                        }
                    }
                }).build();

        rxPermissions = new RxPermissions(getActivity());
        // The first voice package load happens here; later loads come from onResume or
        // refreshDataSetChanged.
        getVoiceData();

        vipReceiver = new VIPReceiver();
        // Listens only on the app-local broadcast bus for the purchase success action, and the
        // receiver then calls refreshVip.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(vipReceiver, new IntentFilter(PurchaseVipActivity.VIP_SUCCESS_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver cannot call into a destroyed
        // fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(vipReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OF_REWARDED_AD) {
            // 激励广告返回
            AdRetryState dialog = new AdRetryState(getActivity(), "2002010", "实时变声点击半价领取按钮");
            dialog.setListener(getNeedVipDialogListener(false));
            dialog.show();
        } else if (requestCode == REQUEST_CODE_OF_DAILY_PRIZE) {
            // 免费领会员广告返回
            VipDialog dialog = new VipDialog(getActivity(), "2010010", "点击放弃按钮次数");
            dialog.setListener(getDailyDialogListener(false));
            dialog.show();
        } else if (requestCode == REQUEST_CODE_OF_SUCCESS_PRIZE || requestCode == REQUEST_CODE_OF_RETRY_AD) {
            //领取成功弹出
            ((MainActivity) getActivity()).refreshVoicePackageFragmentData();
            // successDialog is assigned in the dialog listeners just before either success-path
            // activity is started.
            successDialog.show();
        } else if (requestCode == REQUEST_CODE_OF_FAVORITE) {
            if (resultCode == Activity.RESULT_OK) {
                ((MainActivity) getActivity()).switchMainTab(MainActivity.PAGE_VOICE_PACKAGE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新用户信息
        NetWork.requestUserInfo(() -> {
        });

        if (searchInputText != null) {
            // Clears the keyword left from a previous search so the bar is empty on return.
            searchInputText.setText("");
            searchInputText.clearFocus();
        }

        if (needRefresh) {
            getVoiceData();
        }
        // the launcher shows the apps in the space, including one just added through its add tile
        loadAppData();

    }

    /**
     * Binds every view and wires the grid, banner, launcher, floating scroll and search listeners.
     * Runs once, from onCreate.
     */
    private void initView() {
        floatScrollView = (FloatScrollView) findViewById(R.id.fsv_float_scroll_view);
        topLayout = (RelativeLayout) findViewById(R.id.rl_float_top_layout);
        topContainerLayout = (LinearLayout) findViewById(R.id.ll_top_container);
        searchParentLayout = (LinearLayout) findViewById(R.id.ll_search_layout_parent);
        searchBar = (LinearLayout) findViewById(R.id.ll_search_bar);
        searchInputText = (EditText) findViewById(R.id.et_search_input);

        indicateView = (MyIndicateView) findViewById(R.id.miv_indicate_view);
        voiceTabLayout = (TabLayout) findViewById(R.id.home_pager_tabs);
        vpPackage = (ViewPager) findViewById(R.id.vp_home_package);
        rvTab = (RecyclerView) findViewById(R.id.rv_home_tab);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        rvTab.setLayoutManager(gridLayoutManager);
        adapter = new TabGridAdapter(getContext());
        GridLayoutManager gridLayoutManager1;
        // Column count follows the item count. An expired VIP gets the four tiles in 4 columns.
        // Otherwise the field list is used: an active VIP has 5 tiles and 5 columns, and a user
        // who never had VIP and is not marked expired has 4 tiles and 4 columns.
        if (UserInfoManager.getInstance().isVipExpired()) {
            adapter.setItems(noVipTabGridItems);
            gridLayoutManager1 = new GridLayoutManager(getContext(), 4);
        } else {
            adapter.setItems(tabGridItems);
            gridLayoutManager1 = new GridLayoutManager(getContext(), tabGridItems.size() > 4 ? 5 : 4);
        }

        // The custom indicator is hidden for a single banner page. Example: with dubbing enabled
        // and no VIP there are 2 pages, so it shows 2 dots with the first selected.
        if (bannerItems.size() <= 1) {
            indicateView.setVisibility(View.GONE);
        } else {
            indicateView.updateIndicator(bannerItems.size(), 0);
        }

        adapter.setListener(this);
        rvTab.setLayoutManager(gridLayoutManager1);
        rvTab.setAdapter(adapter);

        realPageInnerBtn = (ImageView) findViewById(R.id.iv_real_page_inner);
        realPageInnerBtn.setOnClickListener(this);
        btnUseTutorial = (Button) findViewById(R.id.btn_use_tutorial);
        btnUseTutorial.setOnClickListener(this);
        btnVideoShow = (Button) findViewById(R.id.btn_video_show);
        btnVideoShow.setOnClickListener(this);


        banner = (Banner) findViewById(R.id.home_banner);
        BannerAdapter bannerAdapter = new BannerAdapter(bannerItems);
        // Tying the banner to the fragment lifecycle lets it pause and resume its own paging with
        // the fragment.
        banner.setAdapter(bannerAdapter)
                .addBannerLifecycleObserver(this)
                .setIndicator(new RoundLinesIndicator(getContext()));
        banner.setOnBannerListener(this);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the custom indicator in step with the page position reported by the
                // banner, using the current list size.
                indicateView.updateIndicator(bannerItems.size(), position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 处理launcher
        mLauncherView = (RecyclerView) findViewById(R.id.rl_launcher);
        initLauncher();
        initFloatScrollView();

        // Only the search key starts a search. Returning true for every action keeps the keyboard
        // from running its own default handling.
        searchInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is trimmed, so "  hi " searches for "hi" and input made only of
                    // spaces gives the empty-input toast.
                    String keyWord = searchInputText.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        ToastUtil.showToast("请输入搜索内容");
                    } else {
                        SearchVoiceActivity.startForSearchActivity(getContext(), keyWord);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Reloads the voice data now only if the fragment is attached and MainActivity reports it as
     * shown. Otherwise it sets needRefresh so the next onResume does the reload.
     */
    public void refreshDataSetChanged() {
        if (isAdded() && ((MainActivity) getActivity()).isInShow()) {
            getVoiceData();
        } else {
            needRefresh = true;
        }
    }

    /**
     * Called by MainActivity and on VIP_SUCCESS_ACTION after VIP was granted: fetches the user
     * again, then rebuilds the grid and banner for the new VIP state and reloads the package lists.
     * False when detached.
     */
    public boolean refreshVip() {
        if (!isAdded()) return false;
        NetWork.requestUserInfo(() -> {
            // The user info request is asynchronous, so the fragment may have been detached by the
            // time this callback runs.
            if (!isAdded()) return;
            boolean vip = UserInfoManager.getInstance().isVip() && !UserInfoManager.getInstance().isVipExpired();
            // Starts from a copy of the non-VIP list and inserts the bonus tile at index 2. This
            // gives the ids 0, 4, 2, 5, 3 in the same order as the field initializer.
            tabGridItems = new ArrayList<>(noVipTabGridItems);
            if (vip) {
                tabGridItems.add(2, new TabItem(2, R.drawable.home_bonus, ResourceText.getString(R.string.vip_mission_todo_bonus)));
            }
            // an expired VIP is not vip, so the list already has no bonus entry
            adapter.setItems(tabGridItems);
            // Same rule as initView: 5 columns when there are 5 tiles, otherwise 4.
            rvTab.setLayoutManager(new GridLayoutManager(getContext(), tabGridItems.size() > 4 ? 5 : 4));
            bannerItems = new ArrayList<>();
            bannerItems.add(new BannerItem(0, R.drawable.home_banner_tutorial));
            if (!UserInfoManager.getInstance().isDubDisabled()) {
                bannerItems.add(new BannerItem(3, R.drawable.home_banner_dub));
            }
            if (vip) {
                bannerItems.add(new BannerItem(2, R.drawable.home_banner_bonus));
            }
            // Replaces the banner pages in place; the indicator is then reset to the first page
            // for the new count.
            banner.setDatas(bannerItems);
            indicateView.setVisibility(bannerItems.size() <= 1 ? View.GONE : View.VISIBLE);
            indicateView.updateIndicator(bannerItems.size(), 0);
            ((MainActivity) getActivity()).refreshVoicePackageFragmentData();
            // Reloads the package lists right away, or defers the reload to onResume when the
            // fragment is not on screen.
            refreshDataSetChanged();
        });
        return true;
    }

    /**
     * On the first call, creates the pager adapter, binds the tabs and gives each tab a custom
     * TextView. Later calls only hand the new pages to the existing adapter, so the custom views
     * and the listener are set up once.
     */
    private void setupVoiceTabs() {
        if (tabAdapter == null) {
            // The adapter uses the activity's fragment manager, not the fragment's child manager.
            tabAdapter = new VoicePackagePagerAdapter(getActivity().getSupportFragmentManager(), presenter.getPages());
            vpPackage.setAdapter(tabAdapter);
            voiceTabLayout.setupWithViewPager(vpPackage);
            voiceTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // The first tab is styled by hand because it is already selected before
            // tabSelectedListener is added, so onTabSelected never runs for it.
            vpPackage.setCurrentItem(0);

            for (int i = 0; i < voiceTabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = voiceTabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(getTabView(i));
                    // 对默认第一个渲染
                    if (i == 0) {
                        View view = tab.getCustomView();
                        if (view != null && view instanceof TextView) {
                            TextView textView = (TextView) view;
                            textView.setTextSize(14);
                            textView.setTextColor(getResources().getColor(R.color.colorBlack));
                            textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.BOLD); //粗体
                        }
                    }
                }
            }

            voiceTabLayout.addOnTabSelectedListener(tabSelectedListener);
        } else {
            tabAdapter.updatePages(presenter.getPages());
        }
        // Cleared on both branches, so a deferred reload is done once any load finishes.
        needRefresh = false;
    }

    /**
     * Does nothing while the activity is missing or finishing. Each call replaces the presenter
     * field, and setupVoiceTabs reads that field, so the callback uses the pages of the most
     * recently created presenter.
     */
    private void getVoiceData() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        presenter = new VoicePackagePresenter(getContext());
        presenter.request(() -> {
            setupVoiceTabs();
        });
    }

    /**
     * Selected tabs get 14sp bold black text, and unselected tabs get 12sp normal text in the
     * subtitle color. Typeface.create with NORMAL drops the old style before the new one is
     * applied.
     */
    private TabLayout.BaseOnTabSelectedListener tabSelectedListener = new TabLayout.BaseOnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            if (view != null && view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColor(R.color.colorBlack));
                textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            if (view != null && view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextSize(12);
                textView.setTextColor(getResources().getColor(R.color.colorListSubtitle));
                textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private void initWeatherLayout() {
        weatherLayout = (LinearLayout) findViewById(R.id.ll_weather_layout);
        weatherIcon = (ImageView) findViewById(R.id.iv_weather_icon);
        weatherText = (TextView) findViewById(R.id.tv_weather);

        tvTime = (TextClock) findViewById(R.id.tc_ad_time);
        setFormatHour(tvTime, "HH:mm");
        tvDate = (TextClock) findViewById(R.id.tc_ad_date);
        setFormatHour(tvDate, ResourceText.getString(R.string.date_format_string));
        tvWeek = (TextClock) findViewById(R.id.tc_ad_detail_date);
        setFormatHour(tvWeek, "EEEE");

        WeatherLoader loader = new WeatherLoader(new WeatherLoader.Callback() {
            @Override
            public void onSuccess(String iconUrl, String summary) {
                weatherText.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        Glide.with(getActivity()).load(iconUrl).into(weatherIcon);
                        weatherText.setText(summary);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                weatherText.post(new Runnable() {
                    @Override
                    public void run() {
                        weatherLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        loader.start();
    }

    private void setFormatHour(TextClock textClock, String format) {
        if (textClock.is24HourModeEnabled()) {
            textClock.setFormat24Hour(format);
        } else {
            textClock.setFormat12Hour(format);
        }
    }

    /**
     * The launcher is a 4-column vertical staggered grid. The header wrapper puts a blank 10dp
     * view above the app tiles as spacing.
     */
    private void initLauncher() {
        mLauncherView.setHasFixedSize(true);
        mLauncherView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mLaunchpadAdapter = new LaunchpadAdapter(getContext());
        HeaderWrapperAdapter headerAdapter = new HeaderWrapperAdapter(mLaunchpadAdapter);
        View header = new View(getContext());
        RecyclerView.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(10));
        header.setLayoutParams(layoutParams);
        headerAdapter.addHeaderView(header);
        mLauncherView.setAdapter(headerAdapter);
        mLaunchpadAdapter.setAppClickListener(new LaunchpadAdapter.AppClickListener() {
            @Override
            public void onAppClick(int position, AppItem item) {
                if (!PermissionUtils.hasRecordPermission(rxPermissions)) {
                    showFloatPermissionDialog();
                    return;
                }
                EventTracker.trackEvent("2002012", "实时变声点击app次数");

                // ifNeedVip true keeps the ad listener off the success path, so the VIP prompt
                // repeats until VIP is granted.
                if (AccountManager.getInstance().needsVip()) {
                    EventTracker.trackEvent("2002008", "实时变声领会员弹窗展示次数");
                    AdRetryState dialog = new AdRetryState(getActivity(), "2002010", "实时变声点击半价领取按钮");
                    dialog.setListener(getNeedVipDialogListener(true));
                    dialog.show();
                    return;
                }
                if (item.isBuiltIn()) {
                    return;
                }

                if (item instanceof AddAppItem) {
                    onAddAppButtonClick();
                } else if (item instanceof InstalledAppItem) {
                    InstalledAppItem appItem = (InstalledAppItem) item;
                    // An account without VIP stops at the VIP dialog above. The branches below,
                    // which add, update or launch apps, run only for VIP accounts.
                    if (VirtualCore.get().isAppInstalledAsUser(0, appItem.packageName)) {
                        // The app is in the virtual space for user 0. It is updated when
                        // VirtualCore reports an update is available, and launched otherwise.
                        if (VirtualCore.get().canUpdate(appItem.packageName)) {
                            updateApp(appItem);
                        } else {
                            launchApp(appItem);
                        }
                    } else {
                        // The app is not in the space. The path of the device-installed APK is
                        // stored on the item; a valid APK is imported through updateApp, an
                        // invalid one gets show64Alert, and an app missing from the device gets a
                        // market prompt.
                        appItem.apkPath = VirtualCore.get().getOutSideApkPath(appItem.packageName);
                        if (VirtualCore.get().isOutsideInstalled(appItem.packageName)) {
                            if (AppInstallChecker.isValidApk(appItem.apkPath)) {
                                updateApp(appItem);
                            } else {
                                // 64位安装包给出提示
                                show64Alert(appItem.packageName);
                            }
                        } else {
                            showNotInstallDialog(getContext(), appItem.appName, appItem.packageName);
                        }
                    }
                }
            }

            @Override
            public void onAppLongClick(int position, AppItem item) {
                // Long click and the delete button both skip built-in items and the add tile, so
                // only installed app entries can be removed.
                if (!item.isBuiltIn() && !(item instanceof AddAppItem)) {
                    deleteApp(position);
                }
            }

            @Override
            public void onAppDeleteClick(int position, AppItem item) {
                if (!item.isBuiltIn() && !(item instanceof AddAppItem)) {
                    deleteApp(position);
                }
            }
        });
    }

    /**
     * Opened from a locked effects tile. ifNeedVip true means the ad always returns with
     * REQUEST_CODE_OF_DAILY_PRIZE.
     */
    private void showToVipDialog() {
        VipDialog dialog = new VipDialog(getActivity(), "2010010", "点击放弃按钮次数");
        dialog.setListener(getDailyDialogListener(true));
        dialog.show();
    }


    /**
     * Builds the listener for VipDialog. It logs VipDialog.step, then starts DailyFreeAdActivity
     * for a result. When step is 3 and the dialog did not come from a locked feature, it uses the
     * success code and creates successDialog first. Otherwise it uses the daily code, whose return
     * opens another VipDialog.
     */
    private VipDialog.ActionListener getDailyDialogListener(boolean ifNeedVip) {
        return new VipDialog.ActionListener() {
            @Override
            public void onAction(Activity activity) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("count", String.valueOf(VipDialog.step));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.trackEventWithParams("2010007", "我的模块点击免费领取按钮", jsonObject);
                Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                intent.putExtra("des", "个人中心免费领会员");
                intent.putExtra("pos", "3007");
                if (VipDialog.step == 3 && !ifNeedVip) {
                    // startActivityForResult needs an attached fragment. When detached, the user
                    // is asked by toast to open the window again.
                    if (isAdded()) {
                        successDialog = new TakeVipSuccessDialog(getActivity());
                        startActivityForResult(intent, REQUEST_CODE_OF_SUCCESS_PRIZE, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }
                } else {
                    if (isAdded()) {
                        startActivityForResult(intent, REQUEST_CODE_OF_DAILY_PRIZE, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }
                }


            }
        };
    }


    /**
     * Same pattern as getDailyDialogListener, but for the real-time VIP prompt. It counts
     * AdRetryState.retryCount, starts RealTimeAdActivity and switches to REQUEST_CODE_OF_RETRY_AD
     * only when the count is 3 and ifNeedVip is false.
     */
    private AdRetryState.VipDialogListener getNeedVipDialogListener(boolean ifNeedVip) {
        return new AdRetryState.VipDialogListener() {
            @Override
            public void onClose() {
                EventTracker.trackEvent("2002011", "实时变声领会员弹窗关闭按钮");
            }

            @Override
            public void onAdAction(Activity activity) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("count", String.valueOf(AdRetryState.retryCount));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.trackEventWithParams("2002009", "实时变声点击领会员按钮次数", jsonObject);
                Intent intent = new Intent(activity, RealTimeAdActivity.class);
                if (AdRetryState.retryCount == 3 && !ifNeedVip) {
                    if (isAdded()) {
                        // Created before the ad starts so onActivityResult can show it when the ad
                        // returns with the retry code.
                        successDialog = new TakeVipSuccessDialog(getActivity());
                        startActivityForResult(intent, REQUEST_CODE_OF_RETRY_AD, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }
                } else {
                    if (isAdded()) {
                        startActivityForResult(intent, REQUEST_CODE_OF_REWARDED_AD, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }
                }
            }

            @Override
            public void onCancel(Activity activity) {

            }

        };
    }

    /**
     * The item is looked up when the dialog opens, and that object is passed to uninstallApp, so
     * the uninstall targets it even if the list changes while the dialog is open.
     */
    private void deleteApp(int position) {
        AppItem app = mLaunchpadAdapter.getItems().get(position);
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.uninstall_title))
                .setMessage(getString(R.string.uninstall_content, app.getName()))
                .setPositiveButton(R.string.yes, (diag, txt) -> uninstallApp(app, diag, txt))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Removes the tile first, then uninstalls the package from the virtual space and reloads the
     * list. The cast relies on the callers having excluded built-in items and the add tile. Any
     * failure is caught and only logged.
     */
    private void uninstallApp(AppItem app, DialogInterface dialog, int which) {
        try {
            mLaunchpadAdapter.removeItem(app);
            InstalledAppItem installedAppItem = (InstalledAppItem) app;
            VirtualCore.get().uninstallPackage(installedAppItem.packageName);
            loadAppData();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void launchApp(AppItem appItem) {
        // Launching goes through the blacklist check in checkBlackList. Non-installed items are
        // ignored.
        try {
            if (appItem instanceof InstalledAppItem) {
                checkBlackList((InstalledAppItem) appItem);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initFloatScrollView() {
        // Posted so the measurement runs after layout, when topLayout.getBottom() and the bottom
        // bar position are known.
        floatScrollView.post(new Runnable() {
            @Override
            public void run() {
                int topHeight = topLayout.getBottom() + DisplayUtil.dp2px(25.0F);
                int viewpagerFormTop = ((MainActivity) getActivity()).getBottomBarTop();
                // Example: bottom bar top 1800px, top layout bottom 300px and 25dp = 75px give
                // minHeight 1425. A shorter pager grows to that height; a taller one is left as
                // is.
                int minHeight = viewpagerFormTop - topHeight;
                ViewGroup.LayoutParams params = vpPackage.getLayoutParams();
                if (params.height < minHeight) {
                    params.height = minHeight;
                }

                vpPackage.setLayoutParams(params);
            }
        });

        // A one-element array gives the anonymous listener a value it can change. It remembers the
        // last top state, so each fade plays only when the state flips.
        final boolean visible[] = {false};
        final AlphaAnimation animShow = new AlphaAnimation(0, 1);
        animShow.setDuration(200);
        final AlphaAnimation animGone = new AlphaAnimation(1, 0);
        animGone.setDuration(200);

        floatScrollView.bindFloatViews(searchParentLayout, topContainerLayout, searchBar);
        floatScrollView.setOnScrollListener(new FloatScrollView.OnScrollListener() {
            @Override
            public void onScrolled(FloatScrollView scrollView, int x, int y, int oldX, int oldY) {
                View child = scrollView.getChildAt(0);
                int height = child.getHeight();
                int total = y + scrollView.getHeight();
                // Scrolling is enabled only when the view is at its exact end. Example: content
                // 3000px, viewport 1800px, y 1200 → total 3000, so it is enabled; at y 1199 it is
                // not.
                if (total == height) {
                    floatScrollView.setCanScroll(true);
                } else {
                    floatScrollView.setCanScroll(false);
                }
            }

            @Override
            public void onTopChanged(boolean top) {
                topLayout.setVisibility(top ? View.VISIBLE : View.INVISIBLE);
                if (visible[0] != top) {
                    topLayout.startAnimation(top ? animShow : animGone);
                    visible[0] = top;
                }
            }
        });
    }

    private void loadAppData() {
        // The add tile is appended after the loaded apps, so it is always the last entry. The list
        // returned by loadAll must therefore be mutable.
        List<AppItem> items = AppInstallChecker.loadAll();
        items.add(new AddAppItem(getContext()));
        mLaunchpadAdapter.setItems(items);
    }

    private void show64Alert(String packageName) {
        // One specific package gets a custom dialog whose yes button opens WechatNotifyActivity.
        // Every other package gets only the toast.
        if ("com.tencent.mm".equals(packageName)) {
            AlertDialog.Builder protectAlert = new AlertDialog.Builder(getContext());
            View alertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_warn_wechat, null);
            ((TextView) alertView.findViewById(R.id.warn_text)).setText(R.string.installer_64_tip);
            protectAlert.setView(alertView);

            // The dialog is shown before the buttons are wired, so their handlers can hold the
            // returned dialog and dismiss it.
            AlertDialog prDialog = protectAlert.show();
            alertView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WechatNotifyActivity.class);
                    startActivity(intent);
                    prDialog.dismiss();
                }
            });
            alertView.findViewById(R.id.no).setOnClickListener((v) -> {
                prDialog.dismiss();
            });
        } else {
            ToastUtil.showToast(R.string.installer_64_tip);
        }
    }

    /**
     * Reinstalls the app into the virtual space from the APK path of the copy installed on the
     * device. An empty path or any exception gives the update-failed toast.
     */
    private void updateApp(InstalledAppItem item) {
        try {
            // The path is looked up again here, not taken from item.apkPath, so callers that never
            // set apkPath still work.
            String originApkPath = VirtualCore.get().getOutSideApkPath(item.packageName);
            if (!TextUtils.isEmpty(originApkPath)) {
                ArrayList<AppInfoLite> infoList = new ArrayList<>(1);
                infoList.add(new AppInfoLite(item.packageName, originApkPath, true, false));
                AppInstaller.install(getActivity(), infoList);
            } else {
                ToastUtil.showToast(R.string.update_fail_tip);
            }
        } catch (Throwable throwable) {
            ToastUtil.showToast(R.string.update_fail_tip);
        }
    }

    private void onAddAppButtonClick() {
        AddRealAppActivity.gotoListApp(getActivity());
    }

    /**
     * Sends the package name and the version name of the copy in the virtual space to the
     * blacklist endpoint, then decides from the response whether to start the app.
     */
    public void checkBlackList(InstalledAppItem item) {
        InstalledAppInfo appInfo = VirtualCore.get().getInstalledAppInfo(item.packageName, 0);

        Map params = new HashMap();
        params.put("apppackagename", item.packageName);
        params.put("appversionname", appInfo.getPackageInfo(0).versionName);
        NetWork.request(NetWork.BLACKLIST, JsonUtils.toJson(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem response) {
                String message = response.getMessage();
                // A null data field gives the up-to-date toast and nothing is launched. With data
                // present, the title, store link and message are shown in OpenLinkDialog; if a
                // field is missing, the JSONException skips the dialog.
                if (response.getData() == null) {
                    ToastUtil.showToast(R.string.toast_version_is_new);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        String version = jsonObject.getString("version");
                        String downLink = jsonObject.getString("storeUrl");
                        String title = jsonObject.getString("title");
                        OpenLinkDialog linkDialog = new OpenLinkDialog(getActivity(), title, message, downLink);
                        linkDialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The same non-empty data is also read as BlackListBean. Level 0 starts the app
                // directly, and any other level shows the warning first.
                if (!TextUtils.isEmpty(response.getData())) {
                    BlackListBean bean = JsonUtils.fromJson(response.getData(), BlackListBean.class);

                    if (bean.getLevel() != 0) {
                        showWarning(bean.getContent(), bean.getLevel(), item);
                    } else {
                        noWarnStartApp(item);
                    }
                }


            }

            @Override
            public void onFailed(Exception e) {
                // The exception message is shown when present, otherwise a generic blacklist error
                // toast.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastUtil.showToast(e.getMessage());
                } else {
                    ToastUtil.showToast(R.string.toast_black_list_error);
                }
            }
        });
    }

    /**
     * Only the yes button is wired. For level 2, confirming starts the app; for any other non-zero
     * level it only closes the warning.
     */
    private void showWarning(String msg, final int level, InstalledAppItem item) {
        AlertDialog.Builder protectAlert = new AlertDialog.Builder(getContext());
        View alertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_black_warning, null);
        ((TextView) alertView.findViewById(R.id.protect_text)).setText(msg);
        protectAlert.setView(alertView);

        AlertDialog prDialog = protectAlert.show();
        alertView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (level == 2) {
                    noWarnStartApp(item);
                }
                prDialog.dismiss();
            }
        });
    }

    /**
     * Clears the item's warned flag before handing the package to LoadingActivity, which performs
     * the launch.
     */
    private void noWarnStartApp(InstalledAppItem item) {
        item.warned = false;
        LoadingActivity.launch(getContext(), item.packageName, 0, 1);
    }

    /**
     * Offers to open the store page for an app that is in neither the device nor the virtual
     * space.
     */
    private void showNotInstallDialog(Context context, String appName, String packageName) {
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.download_tip, appName))
                .setPositiveButton(context.getString(R.string.download_goto), (dialog, which) -> openMarketPage(packageName, dialog, which))
                .setNegativeButton(ResourceText.getString(R.string.dialog_permission_tutorial_cancel), null)
                .show();
    }

    /**
     * Builds a market: details URI. A device with no store app to handle it throws, and the
     * exception becomes the download-failed toast.
     */
    private void openMarketPage(String packageName, DialogInterface dialog, int which) {
        try {
            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(localIntent);
        } catch (Exception e) {
            ToastUtil.showToast(R.string.download_fail_tip);
        }
    }

    /**
     * Builds a new dialog on each call, wired to onOpenPermissionListener, and keeps it in
     * permissionDialog.
     */
    private void showFloatPermissionDialog() {
        permissionDialog = new FloatPermissionDialog(getActivity(), onOpenPermissionListener);
        permissionDialog.show();
    }

    private void toQQGroup() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_GROUP_KEY"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(R.string.toast_QQ_error);
        }
    }

    /**
     * Reads the title from tabAdapter, so it must be called only after setupVoiceTabs has assigned
     * the adapter.
     */
    private View getTabView(int i) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_item_textview);
        textView.setText(tabAdapter.getPageTitle(i));
        return view;
    }

    private void moveToTop() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            if (appBarLayoutBehavior.getTopAndBottomOffset() != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
        scrollLayout.scrollToTop();
    }

    /**
     * Recursive: every view below the root except EditText fields hides the keyboard on touch.
     * Returning false lets the touch continue to the view's normal handling.
     */
    private void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    KeyboardUtils.hideSoftInput(view);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_real_page_inner: {
                RealChangeVoiceActivity.startActivity(getContext());
                break;
            }
            case R.id.btn_use_tutorial: {
                // 进入实时变声使用教程
                startActivity(new Intent(getActivity(), ChangeVoiceTutorialActivity.class));
                EventTracker.trackEvent("2002014", "首页点击实时变声使用教程");
                break;
            }
            case R.id.btn_video_show: {
                // 视频演示
                Intent intent = new Intent(getActivity(), VideoTutorialActivity.class);
                Bundle bundle = new Bundle();
                // The tutorial video address comes from the user info cache and is passed to the
                // player as the "url" extra.
                bundle.putString("url", UserInfoManager.getInstance().getTutorialVideoUrl());
                intent.putExtras(bundle);
                startActivity(intent);
                EventTracker.trackEvent("2002015", "首页点击实时变声视频演示");
                break;
            }
            default:
                break;
        }
    }

    /**
     * An inner, non-static class so it can call refreshVip on this fragment. It is registered in
     * onCreate for the purchase success action only.
     */
    public class VIPReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the receiver is registered only for this
            // action. The grid and banner follow the new VIP state; the list reload is deferred if
            // the fragment is not on screen.
            if (intent.getAction().equals(PurchaseVipActivity.VIP_SUCCESS_ACTION)) {
                refreshVip();
            }
        }
    }
}
