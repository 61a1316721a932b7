/*
 * Searches voice packs by keyword and shows them in a three-column grid with pull-to-refresh and
 * load-more. A tapped item goes to its detail page, a VIP dialog or an ad-unlock flow. Each query,
 * whether from the starting intent or the keyboard search action, builds a new VoicePackSearcher
 * whose items fill the adapter. Refresh and load-more then page through that same searcher. An
 * item tap saves its position and view, so that when an ad or purchase screen returns,
 * onActivityResult can find the same item again. The request code that started that screen decides
 * which follow-up dialog opens.
 */
package com.mivivel.business.home.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.voicepackage.anchor.VideoLanguageUnlockActivity;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;
import com.mivivel.business.voicepackage.anchor.IxriLioAnchorUnlockedAdActivity;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;

import core.app.business.account.AccountManager;
import app.voicepack.search.VoicePackSearcher;
import app.common.business.voicepackage.anchor.VoicePackAnchorAdapter;
import app.dialog.AdRetryState;
import app.common.dialog.UnlockDialog;
import app.dialog.TakeVipSuccessDialog;
import app.core.resource.ResourceText;
import app.core.user.UserInfoManager;
import app.core.util.EventTracker;
import app.common.util.DateCacheUtil;
import app.core.util.ToastUtil;

import app.json.parser.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchVoiceActivity extends BaseActivity {

    /**
     * Stays null until the first non-empty search. Each later search replaces it, so refresh,
     * load-more and item lookups always act on the latest query.
     */
    private VoicePackSearcher presenter;
    private LRecyclerView mSearchListView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private EditText mSearchInputText; //搜索框
    private LinearLayout mNoneDataLayout;
    private ProgressBar mProgressBar;
    /**
     * Set only from the starting intent. Searches typed later do not update it.
     */
    private String searchContent;

    private VoicePackAnchorAdapter adapter;
    /**
     * Extra key shared by startForSearchActivity, which writes it, and initData, which reads it.
     */
    private static final String SEARCH_CONTENT = "SEARCH_CONTENT";

    //打开会员or弹窗
    private TakeVipSuccessDialog successDialog;
    /**
     * Holds only the unlock dialog opened from an item tap, so a successful purchase result can
     * dismiss it. The dialogs built in onActivityResult are local variables and never stored here.
     */
    private UnlockDialog langeueUnlockDialog;
    /**
     * Item count after the previous load-more. If a new page leaves the count unchanged, nothing
     * more is available.
     */
    private int nowCount = 0;

    //观看视频解锁,记录当前位置，便于解锁
    private int curPostion = 0;
    /**
     * The tapped item's view. It is passed back to adapter.updateItem once an ad unlock finishes.
     */
    private View curViewHold;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_voice);

        // initView must run first, because initData writes to mSearchInputText and initListener
        // attaches listeners to it.
        initView();
        initData();
        initListener();
    }


    private void onBackClick(View view) {
        this.onBackPressed();
    }

    private void initView() {
        mSearchInputText = (EditText) findViewById(R.id.et_search_input);
        mSearchListView = (LRecyclerView) findViewById(R.id.lrv_anchor);
        mNoneDataLayout = (LinearLayout) findViewById(R.id.ll_none_data_layout);
        mProgressBar = findViewById(R.id.search_voice_progress_bar);
    }

    private void initData() {
        searchContent = getIntent().getStringExtra(SEARCH_CONTENT);
        // A null or empty extra skips the first search, and the grid stays empty until the user
        // searches.
        if (!TextUtils.isEmpty(searchContent)) {
            mSearchInputText.setText(searchContent);
            // Puts the cursor after the prefilled text, so typing continues at the end.
            mSearchInputText.setSelection(searchContent.length());
            search(searchContent);
        }

        adapter = new VoicePackAnchorAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mSearchListView.setLayoutManager(layoutManager);
        mSearchListView.setOnRefreshListener(refreshListener);
        mSearchListView.setOnLoadMoreListener(loadMoreListener);

        // The click listener is attached to the wrapping LRecyclerViewAdapter, which passes each
        // tap's position to itemClickListener.
        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerViewAdapter.setOnItemClickListener(itemClickListener);
        mSearchListView.setAdapter(recyclerViewAdapter);
        // The three footer hints, in order, are for loading, no more pages and a network error.
        mSearchListView.setFooterViewHint(ResourceText.getString(R.string.loading_tips), ResourceText.getString(R.string.no_more_tips),
                ResourceText.getString(R.string.net_error_tips));
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        mSearchInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query. Returning true marks every editor action
                // as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mSearchInputText.getText().toString().trim());
                }
                return true;
            }
        });
    }

    private void search(String searchText) {

        // Blank input only shows a toast. The current results and searcher stay as they were.
        if (TextUtils.isEmpty(searchText)) {
            ToastUtil.showToast("请输入搜索内容");
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        // Reset so the first load-more after a new query compares against zero items, and the
        // new results can load more pages.
        nowCount = 0;
        mSearchListView.setNoMore(false);
        // A new searcher per query drops every page the previous searcher had loaded.
        presenter = new VoicePackSearcher(this, searchText);
        // showSearchResult runs when the request calls back, and only then is the progress bar
        // hidden.
        presenter.request(this::showSearchResult);
        KeyboardUtils.hideSoftInput(mSearchInputText);
    }

    private void showSearchResult() {
        adapter.setData(presenter.getItems());
        // With zero results, the grid is hidden and the none-data layout is shown instead.
        boolean isEmpty = presenter.getItems().size() == 0;
        setNoneData(isEmpty);
        mProgressBar.setVisibility(View.GONE);
    }

    private void setNoneData(boolean isEmpty) {
        if (mNoneDataLayout != null) {
            mNoneDataLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            mSearchListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    //启动搜索Activity
    public static void startForSearchActivity(Context context, String searchContent) {
        // A null context does nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SearchVoiceActivity.class);
        intent.putExtra(SEARCH_CONTENT, searchContent);
        context.startActivity(intent);
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {  //下拉刷新数据：刷新已经下载的数据
        @Override
        public void onRefresh() {
            if (presenter != null) {
                presenter.lastPage(() -> updateList());
            } else {
                // Before any search there is nothing to reload, so the refresh is ended at once to
                // stop the header.
                mSearchListView.refreshComplete(0);
            }
        }

        private void updateList() {
            adapter.setData(presenter.getItems());
            // Once the reloaded items are set, the refresh ends with the searcher's current page
            // value.
            mSearchListView.refreshComplete(presenter.getPage());
            // The list is back to its first page, so the next load-more compares afresh.
            nowCount = 0;
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {  //上拉加载更多。加载数据
        @Override
        public void onLoadMore() {
            if (presenter != null) {
                presenter.nextPage(() -> updateListAfterLoadMore());
            }
        }

        private void updateListAfterLoadMore() {
            adapter.setData(presenter.getItems());
            mSearchListView.refreshComplete(presenter.getPage());
            // Example: the first search returns 20 items. The first load-more sees 0, not 20, and
            // stores 20. The next one brings the total to 40 and stores 40. If another page adds
            // nothing, the total stays 40, equals nowCount, and the list is marked as having no
            // more.
            if (nowCount == presenter.getItems().size()) {
                mSearchListView.setNoMore(true);
            }
            nowCount = presenter.getItems().size();
        }
    };

    private void refreshAdapter() {
        // Used by onResume. It only swaps in the data and leaves the progress bar and the empty
        // view as they are.
        adapter.setData(presenter.getItems());
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            EventTracker.trackEvent("2008006", "点击单个语音包次数");
            // The position comes from the LRecyclerViewAdapter wrapper and is passed straight to
            // presenter.getItem.
            VoicePackAnchorItem item = presenter.getItem(position);
            curPostion = position;
            curViewHold = view;
            // The ad unlock flow runs only for a locked item, a user without VIP, user type 1 and
            // that exact app name string. Other locked items for users without VIP get the VIP
            // dialog. Unlocked items and VIP users go straight to the detail page.
            if (!item.isUnlocked && AccountManager.getInstance().needsVip() && UserInfoManager.getInstance().getUserType() == 1
                    && ResourceText.getString(R.string.app_name).equals("魔音变声器精英版")) {
                try {
                    // The stored time for this item, keyed by "cur_time_date" plus its id, is
                    // written in onActivityResult after an ad is watched in full.
                    long voicepackcurTime = DateCacheUtil.getTime("cur_time_date" + item.id);
                    //观看广告时间在12小时以内
                    if (DateCacheUtil.isWithinHours(12, voicepackcurTime)) {
                        startDetailActivity(item);
                    }
                    //大于12小时
                    else {
                        EventTracker.trackEvent("首次解锁弹窗", "点击任意一个语言包后，出现解锁弹窗");
                        // Type 2 is used on this first tap. The dialog shown after a full ad uses
                        // type 1, and the one shown after a quit ad uses type 3.
                        langeueUnlockDialog = new UnlockDialog(SearchVoiceActivity.this, 2);
                        langeueUnlockDialog.setListener(new UnlockDialog.UnlockDialogListener() {
                            @Override
                            public void onClose() {
                            }

                            // 免广告
                            @Override
                            public void onPurchaseClick() {
                                Intent intent = new Intent(SearchVoiceActivity.this, PurchaseVipActivity.class);
                                // Request code 1001001004 comes back to onActivityResult, where
                                // result 1001001005 closes this dialog.
                                startActivityForResult(intent, 1001001004);

                            }

                            @Override
                            public void onWatchAdClick() {
                                Intent intent1 = new Intent(SearchVoiceActivity.this, VideoLanguageUnlockActivity.class);
                                // Request code 1001001001 comes back with 1001001002 for a fully
                                // watched ad or 1001001003 when the user quits early.
                                startActivityForResult(intent1, 1001001001, new Bundle());
                            }
                        });
                        langeueUnlockDialog.show();

                    }
                    // Runs in both branches, whether or not the window has passed, so the tapped
                    // cell is redrawn from the item.
                    adapter.updateItem(curViewHold, item);
                } catch (Exception exception) {
                    // Any exception from the time lookup or the dialog is only printed, and the
                    // tap then does nothing more.
                    exception.printStackTrace();
                }

            }
            else if (!item.isUnlocked && AccountManager.getInstance().needsVip()) {
                EventTracker.trackEvent("2008002", "点击语音包弹出解锁会员弹窗");

                AdRetryState needVipDialog = new AdRetryState(SearchVoiceActivity.this,
                        "2008003", "点击去解锁按钮次数");
                // Passing true marks this as the first opening, so the ad screen always starts
                // with request code 555.
                needVipDialog.setListener(getNeedVipListener(true));
                needVipDialog.show();
            } else {
                startDetailActivity(item);
            }
        }
    };

    private void startDetailActivity(VoicePackAnchorItem item) {
        // 跳转到语音包详情页
        Intent intent = new Intent(this, IxmeLinDetailActivity.class);
        Bundle bundle = new Bundle();
        // The item is sent to the detail page as a JSON string under the "item" key.
        bundle.putString("item", JsonUtils.toJson(item));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * onCreat is false only when the dialog reopens after an ad (code 555). Only that case, with
     * retryCount at 3, uses code 556, whose result shows successDialog.
     */
    private AdRetryState.VipDialogListener getNeedVipListener(boolean onCreat) {
        return new AdRetryState.VipDialogListener() {
            @Override
            public void onAdAction(Activity context) {
                JSONObject params = new JSONObject();
                try {
                    // retryCount is a static field on AdRetryState, so every dialog instance reads
                    // the same count.
                    params.put("count", String.valueOf(AdRetryState.retryCount));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //2008004  点击免费领取会员按钮次数
                EventTracker.trackEventWithParams("2008004", "点击免费领取会员按钮次数", params);

                //默认去看广告
                Intent intent = new Intent(context, IxriLioAnchorUnlockedAdActivity.class);
                // 第三次观看广告，需要展示获取会员信息的弹窗

                if (AdRetryState.retryCount == 3 && !onCreat) {
                    // If this activity is already destroyed, no ad is started and a toast is shown
                    // instead.
                    if (!isDestroyed()) {
                        successDialog = new TakeVipSuccessDialog(SearchVoiceActivity.this);
                        startActivityForResult(intent, 556, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }
                } else {
                    if (!isDestroyed()) {
                        startActivityForResult(intent, 555, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }
                }
            }

            @Override
            public void onCancel(Activity context) {
            }

            @Override
            public void onClose() {
                EventTracker.trackEvent("2008011", "领会员弹窗关闭按钮");
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each return from an ad under 555 opens the dialog again with onCreat set to false. Once
        // retryCount reaches 3, the next ad uses 556.
        if (requestCode == 555) {
            AdRetryState needVipDialog = new AdRetryState(SearchVoiceActivity.this, "2008003", "点击去解锁按钮次数");
            needVipDialog.setListener(getNeedVipListener(false));
            needVipDialog.show();
        } else if (requestCode == 556) {
            // successDialog was created right before the 556 request was started.
            successDialog.show();
        } else if (requestCode == 1001001001) {  // 是否观看视频解锁资源
            if (resultCode == 1001001002) { //完整观看了视频
                EventTracker.trackEvent("解锁语言包", "完整观看激励视频后解锁语音包");

                // Looks up the item again from the position saved on tap, which assumes the
                // searcher's list has not changed since then.
                VoicePackAnchorItem item = presenter.getItem(curPostion);
                // Saves the current time for this item, which starts the 12-hour window checked
                // when it is tapped.
                DateCacheUtil.saveTime("cur_time_date" + item.id);
                adapter.updateItem(curViewHold, item);

                // This local dialog hides the field of the same name, so a later purchase result
                // never dismisses it.
                UnlockDialog langeueUnlockDialog = new UnlockDialog(SearchVoiceActivity.this, 1);
                langeueUnlockDialog.setListener(new UnlockDialog.UnlockDialogListener() {
                    // 免广告
                    @Override
                    public void onPurchaseClick() {
                    }

                    @Override
                    public void onWatchAdClick() {
                    }

                    @Override
                    public void onClose() {
                        //解锁声音包
                        VoicePackAnchorItem item = presenter.getItem(curPostion);
                        // Closing this dialog opens the unlocked pack, read again from the saved
                        // position.
                        startDetailActivity(item);
                    }
                });
                langeueUnlockDialog.show();
            } else if (resultCode == 1001001003) { //没有完整观看视频结束，点击返回按钮
                EventTracker.trackEvent("未完整观看弹窗", "未完整观看视频，返回时出现解锁弹窗");
                // Its purchase and ad buttons reuse request codes 1001001004 and 1001001001, so
                // the user can retry the ad as often as they like.
                UnlockDialog langeueUnlockDialog = new UnlockDialog(SearchVoiceActivity.this, 3);
                langeueUnlockDialog.setListener(new UnlockDialog.UnlockDialogListener() {
                    // 免广告
                    @Override
                    public void onPurchaseClick() {
                        Intent intent = new Intent(SearchVoiceActivity.this, PurchaseVipActivity.class);
                        startActivityForResult(intent, 1001001004);
                    }

                    @Override
                    public void onWatchAdClick() {
                        Intent intent1 = new Intent(SearchVoiceActivity.this, VideoLanguageUnlockActivity.class);
                        startActivityForResult(intent1, 1001001001, new Bundle());
                    }

                    @Override
                    public void onClose() {

                    }
                });
                langeueUnlockDialog.show();
            }
        } else if (requestCode == 1001001004) {//从会员页面返回
            if (resultCode == 1001001005) { //购买会员成功，关闭当前的弹窗
                if (langeueUnlockDialog != null && langeueUnlockDialog.isShowing()) {
                    langeueUnlockDialog.dismiss();
                }
            } else {
                // A purchase that did not succeed only logs an event, and any open unlock dialog
                // stays up.
                EventTracker.trackEvent("未付费观看弹窗", "点击免广告进入会员中心，但未付费就返回上一页面时，出现解锁弹窗");

            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // If the searcher has no data when the screen returns, it requests again and only
            // refreshes the adapter when that request returns.
            if (!presenter.hasData()) {
                presenter.request(this::refreshAdapter);
            }
        }
        // Redraws right away so cells reflect any unlock or VIP change made on another screen.
        adapter.notifyDataSetChanged();
        //延迟500毫秒后再刷新一次列表
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 500);

    }
}
