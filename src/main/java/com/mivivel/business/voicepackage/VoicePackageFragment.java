/*
 * Shows the voice-package screen: a one-slide banner, a search box and a tab strip over a
 * ViewPager whose pages come from VoicePackagePresenter. getData builds a fresh presenter, and
 * when its request calls back, setupPager either creates the pager adapter and styles the tabs on
 * the first load or hands the new pages to the existing adapter. A VIP purchase broadcast, or an
 * outside call to refreshDataSetChanged, reloads at once when the fragment is added and
 * MainActivity reports it is in show. Otherwise it sets needRefresh, so onResume reloads later. A
 * selected tab has bold black text at size 14; the others have normal text at size 12 in the
 * subtitle colour.
 */
package com.mivivel.business.voicepackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jyvoice.elite.R;
import com.mivivel.business.home.search.SearchVoiceActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RoundLinesIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.util.BannerUtils;

import app.core.base.BaseFragment;
import app.core.business.home.banner.BannerAdapter;
import app.core.business.home.banner.BannerItem;
import app.core.business.voicepackage.VoicePackagePagerAdapter;
import app.core.business.voicepackage.VoicePackagePresenter;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;

import java.util.ArrayList;

public class VoicePackageFragment extends BaseFragment implements OnBannerListener, TabLayout.BaseOnTabSelectedListener {

    private static final String TAG = "VoicePackageFragment";
    private TabLayout tabLayout;
    private ViewPager vpPackage;
    private Banner banner;
    /**
     * Set when a reload was asked for while the screen was not in show; onResume acts on it and
     * setupPager clears it.
     */
    private boolean needRefresh = false;
    private VoicePackagePresenter presenter;
    private VoicePackagePagerAdapter adapter;
    private VIPReceiver vipReceiver;
    private EditText searchInputText;

    /**
     * The banner holds a single item of type 0, the only type OnBannerClick acts on.
     */
    private ArrayList<BannerItem> bannerItems = new ArrayList<BannerItem>() {
        {
            add(new BannerItem(0, R.drawable.home_banner_tutorial));
        }
    };



    /**
     * Runs from the presenter's request callback. The first load creates the adapter, binds the
     * tabs and gives each tab its custom view once. Later loads only pass the new pages to
     * updatePages, so the custom views and the tab listener are never added twice.
     */
    private void setupPager() {
        if (adapter == null) {
            adapter = new VoicePackagePagerAdapter(getActivity().getSupportFragmentManager(), presenter.getPages());
            vpPackage.setAdapter(adapter);
            tabLayout.setupWithViewPager(vpPackage);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            vpPackage.setCurrentItem(0);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    // getTabView reads its title from adapter, so this loop has to run after the
                    // adapter is set above.
                    tab.setCustomView(getTabView(i));
                    // Tab 0 is styled here by hand because it is already current before this
                    // fragment becomes the tab listener below, so onTabSelected never fires for
                    // it.
                    if (i == 0) {
                        View customView = tab.getCustomView();
                        if (customView != null && customView instanceof TextView) {
                            TextView textView = (TextView) customView;
                            textView.setTextSize(14);
                            textView.setTextColor(getResources().getColor(R.color.colorBlack));
                            textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
                        }
                    }
                }
            }
            // Added after the styling loop, so the setup above triggers no select or unselect
            // callbacks.
            tabLayout.addOnTabSelectedListener(this);
        } else {
            adapter.updatePages(presenter.getPages());
        }
        // Reached on both branches, so any reload deferred by refreshDataSetChanged counts as
        // done.
        needRefresh = false;
    }

    /**
     * Does nothing when the fragment has no activity or the activity is finishing. Each call
     * replaces presenter with a new one, so setupPager always reads the pages of the latest
     * request.
     */
    private void getData() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        presenter = new VoicePackagePresenter(getContext());
        presenter.request(() -> setupPager());
    }

    /**
     * Inflated without a parent; the text comes from the adapter's page title for that position.
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_item_textview);
        textView.setText(adapter.getPageTitle(position));
        return view;
    }

    @Override
    public void OnBannerClick(Object data, int position) {
        BannerItem item = (BannerItem) data;
        // Any other banner type does nothing on click.
        if (item.getType() == 0) { //使用教程
            EventTracker.trackEvent("2003001", "首页点击banner使用教程");
            Intent intent = new Intent(getActivity(), UsingTutorialActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_voice_package);

        tabLayout = (TabLayout) findViewById(R.id.package_pager_tabs);
        vpPackage = (ViewPager) findViewById(R.id.vp_package);
        banner = (Banner) findViewById(R.id.voice_package_banner);
        searchInputText = (EditText) findViewById(R.id.et_search_input);

        BannerAdapter bannerAdapter = new BannerAdapter(bannerItems);
        banner.setAdapter(bannerAdapter)
                .addBannerLifecycleObserver(this)
                .setIndicator(new RoundLinesIndicator(getContext()));
        banner.setIndicatorSelectedWidth((int) BannerUtils.dp2px(15));
        banner.setOnBannerListener(this);
        getData();

        // Only the IME search action is handled: blank input after trimming shows a toast, and
        // anything else opens the search screen with the text.
        searchInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String inputText = searchInputText.getText().toString().trim();
                    if (TextUtils.isEmpty(inputText)) {
                        ToastUtil.showToast("请输入搜索内容");
                    } else {
                        SearchVoiceActivity.startForSearchActivity(getContext(), inputText);
                    }
                }
                // Returns true for every action, so the editor's default handling never runs, even
                // for actions other than search.
                return true;
            }
        });

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment.
        vipReceiver = new VIPReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(vipReceiver, new IntentFilter(PurchaseVipActivity.VIP_SUCCESS_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(vipReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search box is emptied and unfocused each time the screen comes back, for example
        // after returning from a search.
        if (searchInputText != null) {
            searchInputText.setText("");
            searchInputText.clearFocus();
        }

        // Runs the reload that refreshDataSetChanged deferred while the screen was not in show.
        if (needRefresh) {
            getData();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null && customView instanceof TextView) {
            TextView textView = (TextView) customView;
            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.colorBlack));
            textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null && customView instanceof TextView) {
            TextView textView = (TextView) customView;
            textView.setTextSize(12);
            textView.setTextColor(getResources().getColor(R.color.colorListSubtitle));
            textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        }
    }

    /**
     * Casts the host to MainActivity. The reload happens now only if the fragment is added and
     * that activity is in show; otherwise it waits for the next onResume.
     */
    public void refreshDataSetChanged() {
        if (isAdded() && ((MainActivity) getActivity()).isInShow()) {
            getData();
        } else {
            needRefresh = true;
        }
    }

    public class VIPReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the action, and the check here repeats it before
            // refreshing.
            if (intent.getAction().equals(PurchaseVipActivity.VIP_SUCCESS_ACTION)) {
                refreshDataSetChanged();
            }
        }
    }
}
