/*
 * Builds a floating control panel that a host service shows over other apps through WindowManager,
 * with four pages in a ViewPager: live voice effects, mix recording, the user's saved voices, and
 * favourites. The panel view is inflated on its own and attached or detached as a system overlay,
 * and a small tips window takes its place while it is hidden. Tab buttons and pager swipes both go
 * through updateTabStyle, so the tab highlight follows the visible page. User actions update local
 * UI state first and are then passed to the host through FloatOperationListener. The host also
 * calls back into the panel to show or hide it, reset pages and update the timer.
 */
package com.mivivel.business.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.core.common.account.AccountHelper;
import app.core.feature.activation.request.ActivateCodeRequester;
import app.voice.business.effect.EffectItem;
import app.voice.business.effect.NormalEffectItem;
import app.voicepack.favorite.FavoriteStorage;
import app.core.feature.floating.EffectAdapter;
import app.core.feature.floating.MadeVoiceAdapter;
import app.core.feature.floating.MenuAdapter;
import app.core.feature.floating.MenuItem;
import app.core.feature.floating.RealEffectAdapter;
import app.core.feature.floating.VoiceListAdapter;
import app.core.feature.floating.effect.EffectManager;
import app.core.feature.floating.pager.EffectNames;
import app.feature.share.ViewPagerAdapter;
import voicepackage.detail.adapter.VoicePackDetailLoader;
import core.app.business.mine.voice.MineVoicePresenter;
import core.app.business.mine.voice.Voice;
import app.base.FinishCallback;
import app.core.resource.ResourceText;
import app.core.user.UserInfoManager;
import app.core.util.EventTracker;
import app.core.util.TimeUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.jyvoice.elite.R;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.customized.wantcustomized.ApplyOrderItem;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;
import com.mivivel.business.ixrilio.detail.VoicePackDetailItem;
import com.mivivel.widget.button.RoundCornerButton;
import core.app.util.DisplayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The RelativeLayout itself gets no children here; all visible content lives in floatView, which
 * is shown only through WindowManager.
 */
public class FloatAllOperationView extends RelativeLayout {

    /**
     * Created once in initEffectManager and kept across later calls, because it is only built
     * while null.
     */
    public EffectManager effectManager;

    public View floatView;

    // 标签页索引
    public int realTabIndex = 0;
    /**
     * Tab indices match pager positions; initPages sets them again to 0-3 in the same order that
     * it adds pages to the pager.
     */
    public int recordTabIndex = 1;
    public int voiceTabIndex = 2;
    public int favoriteTabIndex = 3;
    public ImageView hideButton;
    public ImageView closeButton;

    public ViewPager pager;
    public TextView realTab;
    public TextView recordTab;
    public TextView voiceTab;
    public TextView favoriteTab;

    public FloatOperationListener listener;

    /**
     * Tracks the pager position from both tab clicks and swipes; favourites reloading in
     * onPageSelected compares against it.
     */
    public int currentTab = realTabIndex;

    public Drawable indicatorDrawable;

    public Context appContext;

    public View realPageView;
    public View recordPageView;
    public View myVoicePageView;
    public View favoritePageView;

    /**
     * Shown only while floatView is detached: showTipAt removes the overlay before showing it, and
     * showOverlay hides it before adding the overlay back.
     */
    public FloatTipsView tipsView;

    /**
     * Only created when an order entry of the favourites menu is loaded, so it stays null until
     * then; onFavoriteRefreshed checks for that.
     */
    public MadeVoiceAdapter madeVoiceAdapter;

    /**
     * 悬浮窗show时候的布局参数
     */
    public WindowManager.LayoutParams layoutParams;

    public WindowManager windowManager;

//    ***********************************真人效果**********************************************************
    public List<View> pages;

//    ***********************************混音录制**********************************************************
    public ImageView notRecordView;
    public RelativeLayout recordAnimLayout;
    public RelativeLayout operateLayout;

    public ImageView pauseButton;
    public TextView recordTimeText;
    public ArrayList<EffectItem> effectItems;
    public ArrayList<EffectItem> backgroundItems;
    public RecyclerView effectsList;
    public RecyclerView backgroundList;
    public EffectAdapter effectAdapter;
    public EffectAdapter backgroundAdapter;
    public EffectAdapter.OnSelectListener effectSelectListener;
    public EffectAdapter.OnSelectListener backgroundSelectListener;
    public EffectItem selectedEffect;
    public EffectItem selectedBackground;

    public RoundCornerButton recordAgainButton;
    public RoundCornerButton sendButton;

//    ***********************************我的配音**********************************************************
    public MineVoicePresenter voiceStore;
    public VoiceListAdapter myVoiceAdapter;
    public ArrayList<Voice> myVoices;
    public RecyclerView voiceList;
    public LinearLayout voiceNoDataLayout;
    public VoiceListAdapter.Listener myVoiceListener;

//    ***********************************优质素材**********************************************************
    public VoiceListAdapter favoriteDetailAdapter;
    public VoicePackDetailLoader detailLoader;
    public ArrayList<VoicePackDetailItem> detailItems;
    /**
     * Item count after the last favourites page load; the load-more callback compares the new
     * count against it to detect that no items were added.
     */
    public int detailItemCount = 0;

    public ArrayList<MenuItem> menuItems;
    public LRecyclerView favoriteDetailList;
    public RecyclerView favoriteList;
    public RecyclerView menuList;

    public LRecyclerViewAdapter lRecyclerAdapter;

    public MenuAdapter menuAdapter;
    public LinearLayout noDataLayout;

    public MenuAdapter.OnMenuSelectListener menuSelectListener;
    public VoiceListAdapter.DetailListener detailListener;
    public OnLoadMoreListener loadMoreListener;
    /**
     * Selected favourites menu entry; entry 0 is the fixed single-voice list, and the other
     * entries are anchors or orders.
     */
    public int menuIndex = 0;
    /**
     * True while floatView is attached to the WindowManager; add and remove check it so that each
     * add is matched by exactly one remove.
     */
    public boolean overlayShown = false;
    public MadeVoiceAdapter.Listener madeVoiceListener;

    /**
     * Every constructor runs the same full setup, so a panel is ready to show right after it is
     * constructed.
     */
    public FloatAllOperationView(Context context) {
        super(context);
        initViews(context);
    }

    public FloatAllOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FloatAllOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * initPages runs first so the page views exist before the record page, voice list and
     * favourites menu are rebuilt; resetRecordPage calls the listener, so setListener must already
     * have been called.
     */
    public void resetPages() {
        initPages();
        detailItemCount = 0;
        favoriteDetailList.setNoMore(false);
        resetRecordPage();
        loadMyVoices();
        loadFavoriteMenu();
    }

    /**
     * Order matters: views are found first, then initEffectManager builds the pages, then
     * bindListeners attaches handlers to views that the pages created.
     */
    @SuppressLint("InflateParams")
    public final void initViews(Context context) {

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        appContext = context.getApplicationContext();
        // Inflated with no parent so that its own layout params can be supplied later to
        // WindowManager.addView.
        floatView = LayoutInflater.from(appContext).inflate(R.layout.view_float_all_operation, null);
        tipsView = new FloatTipsView(appContext);

        closeButton = floatView.findViewById(R.id.iv_btn_close_float);
        hideButton = floatView.findViewById(R.id.iv_btn_hide_float);
        realTab = floatView.findViewById(R.id.tv_btn_real_tab);
        recordTab = floatView.findViewById(R.id.tv_btn_record_tab);
        voiceTab = floatView.findViewById(R.id.tv_btn_voice_tab);
        favoriteTab = floatView.findViewById(R.id.tv_btn_favorite_tab);
        pager = floatView.findViewById(R.id.vp_float_control);

        // Drawn below the selected tab's text by updateTabStyle and cleared from the others by
        // resetTabStyles.
        indicatorDrawable = getResources().getDrawable(R.drawable.ic_float_indicate_icon);

        // 初始化混音配置
        initEffectManager(appContext);
        // Must follow initEffectManager, because it sets click handlers on notRecordView,
        // pauseButton and other views that initRecordPage looks up.
        bindListeners();
    }

    /**
     * 添加真人效果
     */
    public final void initRealPage(Context context) {
        realPageView = View.inflate(context, R.layout.view_float_pager_for_real, null); //获取整个界面
        RecyclerView realEffectsList = realPageView.findViewById(R.id.rv_float_effects_list); //获取效果列表
        List<String> voiceEffectNames = EffectNames.names; //获取效果名字
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4); //管理器，指定为网格排列
        realEffectsList.setLayoutManager(layoutManager);
        // The selected live effect is stored in a preferences file opened for multi-process use,
        // so another process can read the same voice_id.
        SharedPreferences prefs = context.getSharedPreferences("InterProcessKV", Context.MODE_MULTI_PROCESS);
        // With no stored value, index 0 is preselected.
        int index = prefs.getInt("voice_id", 0);
        final RealEffectAdapter realEffectAdapter = new RealEffectAdapter(context, voiceEffectNames, index);
        realEffectsList.setAdapter(realEffectAdapter);
        // Each selection is written back with apply, which saves asynchronously; the adapter's
        // highlight is not reset here.
        realEffectAdapter.setSelectListener(new RealEffectAdapter.Listener() {
            @Override
            public void onSelect(int effectIndex) {
                //点击效果后修改本地存储
                prefs.edit().putInt("voice_id", effectIndex).apply();
            }
        });
    }

    /**
     * The record page has three states in one layout: notRecordView before recording,
     * recordAnimLayout while recording, and operateLayout after a pause with the effect lists and
     * the again/send buttons.
     */
    public final void initRecordPage(Context context) {
        recordPageView = View.inflate(context, R.layout.view_float_pager_for_record, null);
        notRecordView = recordPageView.findViewById(R.id.iv_not_record_layout);
        recordAnimLayout = recordPageView.findViewById(R.id.rl_show_record_anim_layout);
        pauseButton = recordPageView.findViewById(R.id.iv_pause_btn);
        recordTimeText = recordPageView.findViewById(R.id.tv_record_show_time_text);

        operateLayout = recordPageView.findViewById(R.id.rl_operate_layout);
        effectsList = recordPageView.findViewById(R.id.rv_effects_list);
        backgroundList = recordPageView.findViewById(R.id.rv_background_list);
        recordAgainButton = recordPageView.findViewById(R.id.btn_record_again);
        sendButton = recordPageView.findViewById(R.id.btn_send);

        // Called only after effectsList and backgroundList are found, because initEffectLists sets
        // their layout managers and adapters.
        initEffectLists();
    }


    /**
     * 我的配音
     */
    public final void initMyVoicePage(Context context) {
        myVoicePageView = View.inflate(context, R.layout.view_float_pager_for_voice, null);
        voiceList = myVoicePageView.findViewById(R.id.rv_my_voice_list);
        voiceNoDataLayout = myVoicePageView.findViewById(R.id.ll_voice_none_data_layout);
        // voiceList and voiceNoDataLayout must be set before this call, because loadMyVoices binds
        // to them.
        loadMyVoices();
    }

    public final void initFavoritePage(Context context) {
        favoritePageView = View.inflate(context, R.layout.view_float_pager_for_favorite, null);
        favoriteList = favoritePageView.findViewById(R.id.rv_favorite_list);
        favoriteDetailList = favoritePageView.findViewById(R.id.lrv_float_detail);
        menuList = favoritePageView.findViewById(R.id.rv_menu_list);
        noDataLayout = favoritePageView.findViewById(R.id.ll_none_data_layout);
        // Loads the menu and entry 0 right away, so the favourites page has content on first
        // display.
        loadFavoriteMenu();
    }

    /**
     * Returns false before the pager is found, so it can be called before setup finishes.
     */
    public boolean isRecordTabSelected() {
        return pager != null && pager.getCurrentItem() == recordTabIndex;
    }

    /**
     * Rebuilds both grids with new adapters each time, so any selection shown in the old adapters
     * is dropped; resetRecordPage relies on this to return to the original voice.
     */
    public final void initEffectLists() {
        effectItems = EffectManager.getEffects();
        // Puts the "original" entry at position 0 of the effect grid, ahead of the effects from
        // EffectManager.
        effectItems.add(0, new NormalEffectItem(R.string.voice_effect_title_original,
                R.drawable.voice_effects_icon_1, ResourceText.getString(R.string.default_voice), false, false, 50, 50));
        backgroundItems = EffectManager.getBackgrounds();
        // The background grid gets its own "original" entry at position 0, with empty text.
        backgroundItems.add(0, new NormalEffectItem(R.string.voice_effect_title_original,
                R.drawable.voice_effects_icon_1, "", false, false, 50, 50));
        effectAdapter = new EffectAdapter(getContext(), effectItems);
        backgroundAdapter = new EffectAdapter(getContext(), backgroundItems);
        GridLayoutManager effectsLayoutManager = new GridLayoutManager(getContext(), 4);
        effectsList.setLayoutManager(effectsLayoutManager);
        GridLayoutManager backgroundLayoutManager = new GridLayoutManager(getContext(), 4);
        backgroundList.setLayoutManager(backgroundLayoutManager);
        effectsList.setAdapter(effectAdapter);
        backgroundList.setAdapter(backgroundAdapter);
        // Turns off nested scrolling for the two grids, so their scrolls are not passed to a
        // nested-scrolling parent.
        effectsList.setNestedScrollingEnabled(false);
        backgroundList.setNestedScrollingEnabled(false);
        effectAdapter.setSelectListener(effectSelectListener);
        backgroundAdapter.setSelectListener(backgroundSelectListener);
    }

    /**
     * Builds a new presenter and adapter on each call, so the list matches the stored voices at
     * that moment.
     */
    public final void loadMyVoices() {
        try {
            voiceStore = new MineVoicePresenter(getContext());
            myVoices = voiceStore.getVoiceList();
            myVoiceAdapter = new VoiceListAdapter(getContext(), myVoices);
            LinearLayoutManager voiceLayoutManager = new LinearLayoutManager(getContext());
            voiceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            voiceList.setLayoutManager(voiceLayoutManager);
            voiceList.setAdapter(myVoiceAdapter);
            myVoiceAdapter.setListener(myVoiceListener);
            myVoiceAdapter.notifyDataSetChanged();
            // An empty list shows the no-data layout instead; with one or more voices it is
            // hidden.
            voiceNoDataLayout.setVisibility(myVoices.size() == 0 ? VISIBLE : GONE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the horizontal menu in this order: a fixed entry at 0, then favourite anchors, then
     * agreed orders. It then always loads entry 0.
     */
    public final void loadFavoriteMenu() {
        getVoiceActivateCode();
        // The list is reused and cleared, not replaced, so the first call has to create it.
        if(menuItems==null){
            menuItems = new ArrayList<>();
        }
        menuItems.clear();
        ArrayList<VoicePackAnchorItem> favoriteAnchorItems = FavoriteStorage.getFavoriteAnchors();
        if (favoriteAnchorItems != null) {
            for (int i = 0; i < favoriteAnchorItems.size(); i++) {
                    menuItems.add(new MenuItem(favoriteAnchorItems.get(i).id, favoriteAnchorItems.get(i).title,
                            favoriteAnchorItems.get(i).iconURL, true, false));
            }
        }
        // Inserted after the anchors, so with two favourite anchors they shift to positions 1 and
        // 2 and the fixed entry is 0.
        menuItems.add(0, new MenuItem(0, ResourceText.getString(R.string.favorite_singe_voice), "2131165656", false, false));

        // Orders are appended after the anchors; with two anchors and one order, the order is at
        // index 3.
        ArrayList<ApplyOrderItem> applyOrderItems = FavoriteStorage.getAgreedOrders();
        if (applyOrderItems != null) {
            for (int i = 0; i < applyOrderItems.size(); i++) {
                menuItems.add(new MenuItem(applyOrderItems.get(i).id, applyOrderItems.get(i).orderVpName, "2131165791", true, true));
            }
        }

        menuAdapter = new MenuAdapter(getContext(), menuItems);
        LinearLayoutManager menuLayoutManager = new LinearLayoutManager(getContext());
        menuLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        menuList.setLayoutManager(menuLayoutManager);
        menuList.setAdapter(menuAdapter);
        menuAdapter.setOnMenuSelectListener(menuSelectListener);
        loadMenuContent(0);
    }

    /**
     * Runs after the detail loader finishes. It takes the loader's list and shows the no-data
     * layout when that list is empty.
     */
    private void refreshFavoriteDetail() {
        detailItems = detailLoader.getDetails();
        favoriteDetailAdapter.setItems(detailItems);
        noDataLayout.setVisibility(detailItems.size() == 0 ? VISIBLE : GONE);
    }

    /**
     * Used for anchor entries of the menu. It swaps the plain list for the paged LRecyclerView and
     * starts an asynchronous detail request.
     */
    private void getFavoriteDetailList() {
        favoriteList.setVisibility(View.GONE);
        favoriteDetailList.setVisibility(View.VISIBLE);
        ArrayList<VoicePackAnchorItem> favoriteAnchorItems = FavoriteStorage.getFavoriteAnchors();
        VoicePackAnchorItem detail = null;

        // Finds the favourite anchor whose id matches the selected menu entry; if no id matches,
        // detail stays null.
        for (VoicePackAnchorItem item : favoriteAnchorItems) {
            if (item.id == menuItems.get(menuIndex).id) {
                detail = item;
                break;
            }
        }

        detailLoader = new VoicePackDetailLoader(getContext(), detail);
        // The adapter starts with the empty list that loadMenuContent just made, and
        // refreshFavoriteDetail replaces its items when the request finishes.
        favoriteDetailAdapter = new VoiceListAdapter(getContext(), detailItems, false);
        detailLoader.request(new FinishCallback() {
            @Override
            public void onFinish() {
                refreshFavoriteDetail();
            }
        });

        LinearLayoutManager detailLayoutManager = new LinearLayoutManager(getContext());
        favoriteDetailList.setLayoutManager(detailLayoutManager);
        // Pull-to-refresh is off; this list only adds items through load-more paging.
        favoriteDetailList.setPullRefreshEnabled(false);
        favoriteDetailList.setOnLoadMoreListener(loadMoreListener);
        // The LRecyclerView needs the inner adapter wrapped in its own adapter type.
        lRecyclerAdapter = new LRecyclerViewAdapter(favoriteDetailAdapter);
        favoriteDetailList.setAdapter(lRecyclerAdapter);
        favoriteDetailAdapter.setDetailListener(detailListener);
    }

    /**
     * Starts an activation-code request whose UI-refresh callback does nothing; the menu is built
     * without waiting for it.
     */
    private void getVoiceActivateCode() {
        ActivateCodeRequester requester = new ActivateCodeRequester(getContext());
        requester.request(2, new ActivateCodeRequester.Listener() {
            @Override
            public void onUiNeedRefresh() {
                // nothing
            }
        });
    }

    /**
     * Page views are created once and reused. The list is rebuilt only when its size differs from
     * the expected count.
     */
    public final void initPages() {
        boolean hasAccess = AccountHelper.isRealTimeEnabled() || UserInfoManager.getInstance().isRealTimeEnabled();
        // Real-time access from either source gives a count of 4, otherwise 3.
        int countNeeded = hasAccess ? 4 : 3;

        // On the first call pages is the empty list from initEffectManager, so the size is 0 and
        // the pages are always built.
        if (pages.size() != countNeeded) {
            pages = new ArrayList<>();

            realTabIndex = 0;
            recordTabIndex = 1;
            voiceTabIndex = 2;
            favoriteTabIndex = 3;
            realTab.setVisibility(VISIBLE);
            if (realPageView == null)
                initRealPage(appContext);

            // The live page is added first and the others after it, so pager positions 0-3 line up
            // with the four tab indices set above.
            pages.add(realPageView);
            if (recordPageView == null)
                initRecordPage(appContext);

            if (myVoicePageView == null)
                initMyVoicePage(appContext);

            if (favoritePageView == null)
                initFavoritePage(appContext);

            pages.add(recordPageView);
            pages.add(myVoicePageView);
            pages.add(favoritePageView);

            updateTabStyle(0);
            // A new adapter is set each time the list is rebuilt, so the pager shows the new list
            // starting from the tab styled at 0.
            pager.setAdapter(new ViewPagerAdapter(pages));
        }
    }

    /**
     * Swaps the tips window for the full panel and then refreshes lists. With refresh=true the
     * current favourites entry is reloaded; otherwise only the adapters are redrawn.
     */
    public void showOverlay(final boolean refresh) {
        tipsView.hide();
        addOverlayView();
        // Posting to voiceList runs the refresh on the UI thread after the current message, once
        // the overlay has been added.
        voiceList.post(new Runnable() {
            @Override
            public void run() {
                refreshMyVoiceAdapter();
                onFavoriteRefreshed(refresh);
            }
        });
    }

    /**
     * Returns the record page to its idle state and tells the host to discard the recording, using
     * the same callback as the record-again button.
     */
    public final void resetRecordPage() {

        recordAnimLayout.setVisibility(View.GONE);
        operateLayout.setVisibility(View.GONE);
        notRecordView.setVisibility(View.VISIBLE);

        // The listener is called without a null check, so setListener must come first.
        listener.onRecordAgainClicked();

        // 初始化效果为原声
        initEffectLists();
    }

    public final void refreshMyVoiceAdapter() {
        myVoiceAdapter.refresh();
    }

    /**
     * reload=true resets the paging count and reloads the selected menu entry from storage; false
     * only redraws the detail adapter and, if one exists, the order adapter.
     */
    public final void onFavoriteRefreshed(boolean reload) {
        if (reload) {
            detailItemCount = 0;
            loadMenuContent(menuIndex);
        } else {
            favoriteDetailAdapter.refresh();
            if (madeVoiceAdapter != null) {
                madeVoiceAdapter.notifyChanged();
            }
        }
    }

    /**
     * The panel and the tips window are not shown together: the overlay is detached before the tip
     * is shown with the elapsed seconds and playing state.
     */
    public void showTipAt(final int seconds, final boolean isPlaying) {
        // 隐藏自己
        removeOverlayView();
        // 显示tip
        tipsView.show();
        tipsView.updateTips(seconds, isPlaying);
    }

    /**
     * Clears the selection mark on every effect item; background items are left as they are.
     */
    public void clearEffectSelections() {
        if (effectItems != null) {
            for (int i = 0; i < effectItems.size(); i++) {
                effectItems.get(i).setSelectedBy(null);
            }
        }
    }

    /**
     * 移除悬浮窗口
     */
    public void removeOverlayView() {
        // Does nothing when the panel is not attached, so hide or close can be called twice in a
        // row.
        if (!overlayShown) {
            return;
        }
        windowManager.removeView(floatView);
        overlayShown = false;
    }

    /**
     * 添加全操作悬浮窗口
     */
    public void addOverlayView() {
        // Does nothing when the panel is already attached, so showOverlay can be called more than
        // once.
        if (overlayShown) {
            return;
        }
        // New params are built on each show, so settings made on an earlier layoutParams object do
        // not carry over.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        // From Android O onward, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // The flags that follow keep the panel from taking focus, pass touches outside it to the
        // windows behind, and still report those outside touches to it.
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // Full width with wrapped height, together with BOTTOM gravity, docks the panel along the
        // bottom edge of the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 显示floatView
        windowManager.addView(floatView, layoutParams);
        overlayShown = true;
    }

    /**
     * Resets every other tab first, then gives the matching tab the selected look: 14sp, dark,
     * bold, and the indicator 7dp below the text. An index that matches no tab leaves every tab
     * unselected.
     */
    public final void updateTabStyle(int index) {
        resetTabStyles(index);
        if (index == realTabIndex) {
            realTab.setTextSize(14);
            realTab.setTextColor(Color.parseColor("#111A34"));
            realTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            realTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicatorDrawable);
            realTab.setCompoundDrawablePadding(DisplayUtil.dp2px(7.0F));
        }
        if (index == recordTabIndex) {
            recordTab.setTextSize(14);
            recordTab.setTextColor(Color.parseColor("#111A34"));
            recordTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            recordTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicatorDrawable);
            recordTab.setCompoundDrawablePadding(DisplayUtil.dp2px(7.0F));
        }
        if (index == voiceTabIndex) {
            voiceTab.setTextSize(14);
            voiceTab.setTextColor(Color.parseColor("#111A34"));
            voiceTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            voiceTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicatorDrawable);
            voiceTab.setCompoundDrawablePadding(DisplayUtil.dp2px(7.0F));
        }

        if (index == favoriteTabIndex) {
            favoriteTab.setTextSize(14);
            favoriteTab.setTextColor(Color.parseColor("#111A34"));
            favoriteTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            favoriteTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicatorDrawable);
            favoriteTab.setCompoundDrawablePadding(DisplayUtil.dp2px(7.0F));
        }
    }

    /**
     * Gives every tab except exceptIndex the unselected look: 12sp, grey, normal weight, no
     * indicator, no padding.
     */
    public final void resetTabStyles(int exceptIndex) {
        if (exceptIndex != realTabIndex) {
            realTab.setTextSize(12);
            realTab.setTextColor(Color.parseColor("#999999"));
            realTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            realTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            realTab.setCompoundDrawablePadding(0);
        }
        if (exceptIndex != recordTabIndex) {
            recordTab.setTextSize(12);
            recordTab.setTextColor(Color.parseColor("#999999"));
            recordTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            recordTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            recordTab.setCompoundDrawablePadding(0);
        }
        if (exceptIndex != voiceTabIndex) {
            voiceTab.setTextSize(12);
            voiceTab.setTextColor(Color.parseColor("#999999"));
            voiceTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            voiceTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            voiceTab.setCompoundDrawablePadding(0);
        }
        if (exceptIndex != favoriteTabIndex) {
            favoriteTab.setTextSize(12);
            favoriteTab.setTextColor(Color.parseColor("#999999"));
            favoriteTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            favoriteTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            favoriteTab.setCompoundDrawablePadding(0);
        }
    }

    /**
     * The host is told before the overlay is removed; a null listener only skips the notification.
     */
    private void onCloseClicked(View v) {
        if (listener != null) {
            listener.onCloseClicked();
        }
        removeOverlayView();
    }

    /**
     * Same order as close, but with the hide callback; both detach the panel the same way.
     */
    private void onHideClicked(View v) {
        if (listener != null) {
            listener.onHideClicked();
        }
        removeOverlayView();
    }

    /**
     * Sets the style at once; pager.setCurrentItem then also fires onPageSelected when the page
     * changes, which notifies the host and sets the style again.
     */
    private void onRealTabClicked(View v) {
        currentTab = realTabIndex;
        updateTabStyle(currentTab);
        pager.setCurrentItem(currentTab);
    }

    private void onRecordTabClicked(View v) {
        currentTab = recordTabIndex;
        updateTabStyle(currentTab);
        pager.setCurrentItem(currentTab);
    }

    private void onVoiceTabClicked(View v) {
        currentTab = voiceTabIndex;
        updateTabStyle(currentTab);
        pager.setCurrentItem(currentTab);
    }

    private void onFavoriteTabClicked(View v) {
        currentTab = favoriteTabIndex;
        updateTabStyle(currentTab);
        pager.setCurrentItem(currentTab);

    }

    /**
     * Selecting a voice effect tells the host, which plays the recording with it; getSelectedEffect
     * returns the effect afterwards.
     */
    private void onEffectSelected(EffectItem item) {
        this.selectedEffect = item;
        // The listener is called without a null check.
        listener.onEffectSelected();
    }

    /**
     * Stores the background before notifying, so the host can read it with getSelectedBackground
     * inside the callback.
     */
    private void onBackgroundSelected(EffectItem background) {
        this.selectedBackground = background;
        listener.onBackgroundSelected();
    }

    /**
     * Moves the record page from idle to recording, with a 500 ms fade-in of the recording layout,
     * logs a tracking event, then tells the host to start recording.
     */
    private void onRecordStartClicked(View v) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        notRecordView.setVisibility(View.GONE);
        recordAnimLayout.setVisibility(View.VISIBLE);
        recordAnimLayout.startAnimation(alphaAnimation);

        EventTracker.trackEvent("2009003", "悬浮窗点击录音");
        listener.onRecordStarted();
    }

    /**
     * Moves the page from recording to paused, which shows the effect and background grids and the
     * again/send buttons.
     */
    private void onRecordPauseClicked(View v) {
        recordAnimLayout.setVisibility(View.GONE);
        operateLayout.setVisibility(View.VISIBLE);
        listener.onRecordPauseClicked();
    }

    /**
     * Returns the page from paused to idle; the host decides what to do with the existing
     * recording.
     */
    private void onRecordAgainClicked(View v) {
        operateLayout.setVisibility(View.GONE);
        notRecordView.setVisibility(View.VISIBLE);
        listener.onRecordAgainClicked();
    }

    private void onSendClicked(View v) {
        listener.onSendClicked();
    }

    /**
     * The value is only formatted by TimeUtils.formatTime; its unit is whatever that method
     * expects.
     */
    public void setTimer(int time) {
        recordTimeText.setText(TimeUtils.formatTime(time));
    }

    public EffectItem getSelectedBackground() {
        return selectedBackground;
    }

    public EffectItem getSelectedEffect() {
        return selectedEffect;
    }

    /**
     * Must be called before resetPages, page swipes, tips closing, or any record action, because
     * those paths call the listener without checking for null.
     */
    public void setListener(FloatOperationListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化效果管理器
     *
     * @param appContext
     */
    public final void initEffectManager(Context appContext) {
        // Uses getContext rather than the appContext parameter when it creates the manager.
        if (effectManager == null)
            effectManager = new EffectManager(getContext());

        // A new empty list makes initPages build all page views on this first pass.
        pages = new ArrayList<>();
        initPages();
    }

    /**
     * Connects view events to the private handlers and creates the adapter listeners. Adapters
     * built earlier get these listeners only when they are rebuilt, such as in resetRecordPage or
     * loadMenuContent.
     */
    public final void bindListeners() {
        closeButton.setOnClickListener((v) -> onCloseClicked(v));

        hideButton.setOnClickListener((v) -> onHideClicked(v));

        realTab.setOnClickListener((v) -> onRealTabClicked(v));

        recordTab.setOnClickListener((v) -> onRecordTabClicked(v));

        voiceTab.setOnClickListener((v) -> onVoiceTabClicked(v));

        favoriteTab.setOnClickListener((v) -> onFavoriteTabClicked(v));

        // 页面被切换时更新tab样式
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab clicks both end here, so the host hears about every page change.
                listener.onPageChanged();
                currentTab = position;
                updateTabStyle(currentTab);
                // Opening the favourites page resets paging and reloads the current menu entry, so
                // its content is fresh on each visit.
                if (currentTab == favoriteTabIndex) {
                    detailItemCount = 0;
                    favoriteDetailList.setNoMore(false);
                    loadMenuContent(menuIndex);
                }
                // Both adapters must already exist, because they are redrawn on every page change.
                myVoiceAdapter.notifyChanged();
                favoriteDetailAdapter.notifyChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Closing the tips window is reported to the host through the same page-changed callback.
        tipsView.setListener(new FloatTipsView.CloseListener() {
            @Override
            public void onClose() {
                listener.onPageChanged();
            }
        });

        // 开始录制
        notRecordView.setOnClickListener((v) -> onRecordStartClicked(v));

        // 暂停录制
        pauseButton.setOnClickListener((v) -> onRecordPauseClicked(v));

        // 再次录制
        recordAgainButton.setOnClickListener((v) -> onRecordAgainClicked(v));

        // 发送
        sendButton.setOnClickListener((v) -> onSendClicked(v));

        // Wrappers that pass grid selections to onEffectSelected and onBackgroundSelected; the
        // grid adapters receive them in initEffectLists.
        effectSelectListener = new EffectAdapter.OnSelectListener() {
            @Override
            public void onSelect(EffectItem item) {
                onEffectSelected(item);
            }
        };

        backgroundSelectListener = new EffectAdapter.OnSelectListener() {
            @Override
            public void onSelect(EffectItem item) {
                onBackgroundSelected(item);
            }
        };

        myVoiceListener = new VoiceListAdapter.Listener() {
            @Override
            public void onItemClick(Voice voice) {
                // The presenter turns the clicked voice into a file path, and only that path goes
                // to the host.
                listener.onVoiceItemClicked(voiceStore.getVoicePath(voice));
            }

            @Override
            public void onItemChecked(Voice voice, boolean checked) {
                listener.onVoiceItemChecked(voiceStore.getVoicePath(voice), checked);
            }
        };

        // Choosing another menu entry resets the paging count and re-enables load-more before that
        // entry is loaded.
        menuSelectListener = new MenuAdapter.OnMenuSelectListener() {
            @Override
            public void onMenuSelect(int menuIndex) {
                detailItemCount = 0;
                favoriteDetailList.setNoMore(false);
                loadMenuContent(menuIndex);
            }
        };

        // Gives the host each detail item's url and id for click and check events.
        detailListener = new VoiceListAdapter.DetailListener() {
            @Override
            public void onItemChecked(VoicePackDetailItem detailItem, boolean clicked) {
                listener.onPackItemChecked(detailItem.url, detailItem.id, clicked);
            }

            @Override
            public void onItemClicked(VoicePackDetailItem detailItem) {
                listener.onPackItemClicked(detailItem.url, detailItem.id);
            }
        };

        // Each load-more step fetches the next page, hands the whole accumulated list to the
        // adapter, and ends the footer's loading state.
        loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                detailLoader.nextPage(() -> {
                    detailItems = detailLoader.getDetails();
                    favoriteDetailAdapter.setItems(detailLoader.getDetails());
                    favoriteDetailList.refreshComplete(detailLoader.getPageSize());
                    // 条目数没有增加时不再加载更多
                    if (detailItemCount == detailLoader.getDetails().size()) {
                        favoriteDetailList.setNoMore(true);
                    }
                    // Worked example: after 20 items, a next page that still leaves 20 matches the
                    // stored count and turns load-more off; a page that brings the total to 40
                    // stores 40 and keeps it on.
                    detailItemCount = detailLoader.getDetails().size();
                });
            }
        };

        // Made-voice items give their sourceUrl to the same host callbacks that the user's own
        // voices use.
        madeVoiceListener = new MadeVoiceAdapter.Listener() {
            @Override
            public void onItemChecked(MadeVoiceItem madeVoiceItem, boolean checked) {
                listener.onVoiceItemChecked(madeVoiceItem.sourceUrl, checked);
            }

            @Override
            public void onItemClicked(MadeVoiceItem madeVoiceItem) {
                listener.onVoiceItemClicked(madeVoiceItem.sourceUrl);
            }
        };
    }

    /**
     * Shows the content for one menu entry: entry 0 lists the stored favourite details, order
     * entries list that order's made voices, and other entries page details from the server.
     */
    public final void loadMenuContent(int menuIndex) {
        this.menuIndex = menuIndex;
        // Each load starts from a fresh list, so no items from the previous entry remain.
        detailItems = new ArrayList<>();
        if (this.menuIndex == 0) {
            favoriteList.setVisibility(View.VISIBLE);
            favoriteDetailList.setVisibility(View.GONE);

            detailItems = FavoriteStorage.getFavoriteDetails();
            // When nothing is stored, an empty list is used, which shows the no-data layout.
            if (detailItems == null) {
                detailItems = new ArrayList<>();
            }
            favoriteDetailAdapter = new VoiceListAdapter(getContext(), detailItems, false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            favoriteList.setLayoutManager(layoutManager);
            favoriteList.setAdapter(favoriteDetailAdapter);
            favoriteDetailAdapter.setDetailListener(detailListener);
            noDataLayout.setVisibility(detailItems.size() == 0 ? VISIBLE : GONE);
        } else {
            // The isOrder flag decides between the stored made voices and the server-paged anchor
            // details.
            if (menuItems.get(menuIndex).isOrder) {
                favoriteList.setVisibility(View.VISIBLE);
                favoriteDetailList.setVisibility(View.GONE);

                ArrayList<MadeVoiceItem> voiceItems = new ArrayList<>();
                ArrayList<ApplyOrderItem> applyOrderItems = FavoriteStorage.getAgreedOrders();
                // Takes the voice items of the order whose id matches the entry; with no match,
                // the empty list stays and the no-data layout is shown.
                for (ApplyOrderItem applyOrderItem : applyOrderItems) {
                    if (applyOrderItem.id == menuItems.get(menuIndex).id) {
                        voiceItems = (ArrayList<MadeVoiceItem>) applyOrderItem.voiceItems;
                    }
                }
                madeVoiceAdapter = new MadeVoiceAdapter(getContext(), voiceItems);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                favoriteList.setLayoutManager(layoutManager);
                favoriteList.setAdapter(madeVoiceAdapter);
                madeVoiceAdapter.setListener(madeVoiceListener);
                noDataLayout.setVisibility(voiceItems.size() == 0 ? VISIBLE : GONE);
            } else {
                // 加载列表
                getFavoriteDetailList();
            }
        }
    }

    /**
     * Callbacks the host implements to act on panel events; they report user actions after the
     * panel has updated its own state.
     */
    public interface FloatOperationListener {
        /**
         * 悬浮窗播放器关闭
         */
        void onCloseClicked();

        /**
         * Called on each pager page selection and when the tips window is closed.
         */
        void onPageChanged();

        /**
         * 悬浮窗关闭
         */
        void onHideClicked();

        /**
         * 音效被选中
         */
        void onEffectSelected();

        /**
         * 开始录音
         */
        void onRecordStarted();

        /**
         * 暂停录音
         */
        void onRecordPauseClicked();

        /**
         * 再次录音
         */
        void onRecordAgainClicked();

        /**
         * 分享混音
         */
        void onSendClicked();

        /**
         * Called after getSelectedBackground already returns the new background item.
         */
        void onBackgroundSelected();

        /**
         * 音色列表被点击
         *
         * @param url
         */
        void onVoiceItemClicked(String url);

        /**
         * 音色列表选中
         *
         * @param url
         * @param checked
         */
        void onVoiceItemChecked(String url, boolean checked);

        /**
         * 其他音色列表被点击
         *
         * @param url
         * @param id
         */
        void onPackItemClicked(String url, int id);

        /**
         * 其他音色列表选中
         *
         * @param url
         * @param id
         * @param checked
         */
        void onPackItemChecked(String url, int id, boolean checked);
    }

}
