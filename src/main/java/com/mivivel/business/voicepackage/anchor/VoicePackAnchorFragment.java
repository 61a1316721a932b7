/*
 * Lists one category's voice packages in a three-column LRecyclerView, loaded by
 * VoicePackAnchorLoader with pull-to-refresh and load-more. A tap opens the detail screen when the
 * package is unlocked or no VIP is needed; otherwise it starts an unlock flow. For user type 1
 * under one fixed app name, a package unlocked by a full rewarded video within the last 12 hours
 * opens directly, else an UnlockDialog offers a purchase or a video. Every other user gets an
 * AdRetryState dialog offering a free-VIP video. onActivityResult carries these flows on by
 * request code, using the position and cell saved at the tap.
 */
package com.mivivel.business.voicepackage.anchor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.jyvoice.elite.R;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.ixrilio.VoicePackageCategoryItem;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;

import app.core.base.BaseFragment;
import core.app.business.account.AccountManager;
import app.common.business.voicepackage.anchor.VoicePackAnchorAdapter;
import app.common.business.voicepackage.anchor.VoicePackAnchorLoader;
import app.dialog.AdRetryState;
import app.dialog.TakeVipSuccessDialog;
import app.common.dialog.UnlockDialog;
import app.core.resource.ResourceText;
import app.core.user.UserInfoManager;
import app.common.util.DateCacheUtil;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;
import app.json.parser.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音包列表页
 */
public class VoicePackAnchorFragment extends BaseFragment {
    /**
     * Kept in a field so that a successful purchase coming back through onActivityResult can
     * dismiss it if it is still open.
     */
    private UnlockDialog langeueUnlockDialog;
    private VoicePackAnchorAdapter adapter;
    private VoicePackAnchorLoader presenter;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Item count after the previous load-more; a load that leaves the count unchanged means no
     * more pages.
     */
    private int nowCount = 0;
    private VoicePackageCategoryItem categoryItem;
    private TakeVipSuccessDialog successDialog;
    /**
     * The tapped cell and its position are saved at the tap and read again when a video result
     * returns, to redraw that cell and reopen that package.
     */
    private View curViewHold;
    private int curPostion = 0;


    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            EventTracker.trackEvent("2008006", "点击单个语音包次数");

            VoicePackAnchorItem item = presenter.getItem(position);

            curPostion = position;
            curViewHold = view;

            // The unlock flow runs only when the package is locked and the account needs VIP;
            // otherwise the tap goes straight to the detail screen.
            if (!item.isUnlocked && AccountManager.getInstance().needsVip()) {

                // The 12-hour route applies only when the user type is 1 and the app_name resource
                // equals one fixed name; all other users get the AdRetryState dialog.
                if (UserInfoManager.getInstance().getUserType() == 1
                        && ResourceText.getString(R.string.app_name).equals("魔音变声器精英版")) {
                    // 是否小于12小时，小于则可以跳转

                    try {
                        // The key holds the package id, and it is the same key that saveTime
                        // writes after a full video, so each unlock lasts 12 hours for that
                        // package only.
                        long time = DateCacheUtil.getTime("cur_time_date" + item.id);
                        if (DateCacheUtil.isWithinHours(12, time)) {
                            startDetailActivity(item);
                        } else {
                            EventTracker.trackEvent("首次解锁弹窗", "点击任意一个语言包后，出现解锁弹窗");

                            // The same UnlockDialog class is built with 2 here, with 1 after a
                            // full video and with 3 after an incomplete one.
                            langeueUnlockDialog = new UnlockDialog(getActivity(), 2);
                            langeueUnlockDialog.setListener(new UnlockDialog.UnlockDialogListener() {
                                @Override
                                public void onPurchaseClick() {
                                    Intent intent = new Intent(getActivity(), PurchaseVipActivity.class);
                                    // The result comes back under UNLOCK_PURCHASE_VIP_CODE, where
                                    // a successful purchase dismisses this dialog.
                                    startActivityForResult(intent, UNLOCK_PURCHASE_VIP_CODE);
                                }

                                @Override
                                public void onWatchAdClick() {
                                    Intent intent = new Intent(getActivity(), VideoLanguageUnlockActivity.class);
                                    // The outcome comes back under AD_REWARD_REQUEST_CODE and is
                                    // read against the success and fail result codes.
                                    startActivityForResult(intent, AD_REWARD_REQUEST_CODE, new Bundle());
                                }

                                @Override
                                public void onClose() {

                                }
                            });
                            langeueUnlockDialog.show();
                        }
                        // Runs after either branch to redraw the tapped cell. Any exception in
                        // this block, including one from the date cache, is printed and the tap
                        // ends there.
                        adapter.updateItem(curViewHold, item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    EventTracker.trackEvent("2008002", "点击语音包弹出解锁会员弹窗");
                    // Passing true as isNeed means a retry started from a tap always returns under
                    // request code 555.
                    AdRetryState dialog = new AdRetryState(getActivity(), "2008003", "点击去解锁按钮次数");
                    dialog.setListener(getNeedVipListener(true));
                    dialog.show();
                }

            } else {
                startDetailActivity(item);
            }
        }
    };

    /**
     * Results under AD_REWARD_REQUEST_CODE are compared with the success and fail codes here; any
     * other result code does nothing.
     */
    public final static int AD_REWARD_REQUEST_CODE = 1001001001;
    public final static int AD_REWARD_RESULT_SUCCESS_CODE = 1001001002;
    public final static int AD_REWARD_RESULT_FAIL_CODE = 1001001003;

    public final static int UNLOCK_PURCHASE_VIP_CODE = 1001001004;
    public final static int UNLOCK_PURCHASE_VIP_RESULT = 1001001005;

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (presenter != null) {
                // When the loader's lastPage call completes, refreshList shows its items.
                presenter.lastPage(() -> {
                    refreshList();
                });
            }
        }

        // refreshComplete receives the loader's page size, and nowCount is reset, so the next
        // load-more starts its comparison from zero.
        private void refreshList() {
            adapter.setData(presenter.getItems());
            lRecyclerView.refreshComplete(presenter.getPageSize());
            // The list is back to its first page, so the next load-more compares afresh.
            nowCount = 0;
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (presenter != null) {
                presenter.nextPage(() -> {
                    loadMoreList();
                });
            }
        }

        // Example: after one load-more nowCount is 30; if the next load still leaves 30 items, the
        // list is marked as having no more. The first load-more after a refresh compares against
        // 0, so it cannot set no-more unless the list is empty.
        private void loadMoreList() {
            adapter.setData(presenter.getItems());
            lRecyclerView.refreshComplete(presenter.getPageSize());
            if (nowCount == presenter.getItems().size()) {
                lRecyclerView.setNoMore(true);
            }
            nowCount = presenter.getItems().size();
        }
    };


    /**
     * isNeed is true for the tap path and false when the dialog reopens after a video. Only the
     * reopened dialog can take the 556 branch.
     */
    private AdRetryState.VipDialogListener getNeedVipListener(boolean isNeed) {
        return new AdRetryState.VipDialogListener() {

            @Override
            public void onCancel(Activity activity) {

            }

            @Override
            public void onAdAction(Activity activity) {
                // The current retry count is sent with the tracking event as a string parameter.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("count", String.valueOf(AdRetryState.retryCount));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.trackEventWithParams("2008004", "点击免费领取会员按钮次数", jsonObject);
                Intent intent = new Intent(activity, IxriLioAnchorUnlockedAdActivity.class);
                // Example: when retryCount is 3 on a dialog reopened after 555, the video starts
                // under 556 and the success dialog is prepared. The same count from a tap still
                // uses 555.
                if (AdRetryState.retryCount == 3 && !isNeed) {
                    if (isAdded()) {
                        // Created before the 556 launch, because onActivityResult only calls show
                        // on it.
                        successDialog = new TakeVipSuccessDialog(getActivity());
                        startActivityForResult(intent, 556, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }
                } else {
                    if (isAdded()) {
                        startActivityForResult(intent, 555, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }
                }
            }

            @Override
            public void onClose() {
                EventTracker.trackEvent("2008011", "领会员弹窗关闭按钮");
            }
        };
    }


    /**
     * The whole item is passed to the detail screen as JSON in the "item" extra.
     */
    private void startDetailActivity(VoicePackAnchorItem item) {
        Intent intent = new Intent(getActivity(), IxmeLinDetailActivity.class);
        Bundle bundle = new Bundle();
        String json = JsonUtils.toJson(item);
        bundle.putString("item", json);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from 555 reopens the dialog, whatever the result code.
        // IxriLioAnchorUnlockedAdActivity does not call setResult on its third retry.
        if (requestCode == 555) {
            // 看完视频之后弹窗
            AdRetryState dialog = new AdRetryState(getActivity(), "2008003", "点击去解锁按钮次数");
            // Passing false lets a third retry go through the 556 branch that ends in the success
            // dialog.
            dialog.setListener(getNeedVipListener((false)));
            dialog.show();
        } else if (requestCode == 556) {

            // Shown whatever the result code, using the dialog prepared when the 556 video was
            // started.
            successDialog.show();

        } else if (requestCode == AD_REWARD_REQUEST_CODE) {
            if (resultCode == AD_REWARD_RESULT_SUCCESS_CODE) {

                EventTracker.trackEvent("解锁语言包","完整观看激励视频后解锁语音包");

                // 记录解锁时间并更新界面
                VoicePackAnchorItem item = presenter.getItem(curPostion);
                // Writes the time under the key that the tap reads, so this package opens directly
                // for the next 12 hours.
                DateCacheUtil.saveTime("cur_time_date" + item.id);
                adapter.updateItem(curViewHold, item);

                // 展示提示信息
                UnlockDialog successUnlockDialog = new UnlockDialog(getActivity(), 1);
                successUnlockDialog.setListener(new UnlockDialog.UnlockDialogListener() {
                    @Override
                    public void onPurchaseClick() {

                    }

                    @Override
                    public void onWatchAdClick() {

                    }

                    @Override
                    public void onClose() {

                        // Closing the success dialog opens the detail screen for the package just
                        // unlocked.
                        VoicePackAnchorItem item = presenter.getItem(curPostion);
                        startDetailActivity(item);

                    }
                });
                successUnlockDialog.show();

            } else if (resultCode == AD_REWARD_RESULT_FAIL_CODE) {
                // 展示解锁弹窗
                EventTracker.trackEvent("未完整观看弹窗","未完整观看视频，返回时出现解锁弹窗");
                UnlockDialog unseccessDialog = new UnlockDialog(getActivity(), 3);
                unseccessDialog.setListener(new UnlockDialog.UnlockDialogListener() {
                    @Override
                    public void onPurchaseClick() {
                        Intent intent = new Intent(getActivity(), PurchaseVipActivity.class);
                        startActivityForResult(intent, UNLOCK_PURCHASE_VIP_CODE);
                    }

                    @Override
                    public void onWatchAdClick() {
                        Intent intent = new Intent(getActivity(), VideoLanguageUnlockActivity.class);
                        startActivityForResult(intent, AD_REWARD_REQUEST_CODE, new Bundle());

                    }

                    @Override
                    public void onClose() {

                    }
                });
                unseccessDialog.show();
            }
        } else if (requestCode == UNLOCK_PURCHASE_VIP_CODE) {
            // A successful purchase closes the first unlock dialog if it is still showing; any
            // other result is only tracked.
            if (resultCode == UNLOCK_PURCHASE_VIP_RESULT) {
                if (langeueUnlockDialog != null && langeueUnlockDialog.isShowing()) {
                    langeueUnlockDialog.dismiss();
                }
            } else {
                EventTracker.trackEvent("未付费观看弹窗", "点击免广告进入会员中心，但未付费就返回上一页面时，出现解锁弹窗");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_package_anchor);
        lRecyclerView = (LRecyclerView) findViewById(R.id.lrv_anchor);
        adapter = new VoicePackAnchorAdapter(getContext());
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        lRecyclerView.setLayoutManager(manager);
        lRecyclerView.setOnRefreshListener(refreshListener);
        lRecyclerView.setOnLoadMoreListener(loadMoreListener);
        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerViewAdapter.setOnItemClickListener(itemClickListener);
        lRecyclerView.setAdapter(recyclerViewAdapter);
        lRecyclerView.setFooterViewHint(ResourceText.getString(R.string.loading_tips),
                ResourceText.getString(R.string.no_more_tips),
                ResourceText.getString(R.string.net_error_tips));

        // Without a category, which is the case with the no-argument constructor, no loader is
        // made. The refresh and load-more listeners check presenter for null for this reason.
        if (categoryItem != null) {
            presenter = new VoicePackAnchorLoader(getContext(), categoryItem);
            presenter.request(() -> {
                refreshAdapterAfterLoad();
            });
        }
    }

    public VoicePackAnchorFragment() {
    }

    /**
     * This constructor is the only thing that sets the category onCreate needs to build the
     * loader.
     */
    public VoicePackAnchorFragment(VoicePackageCategoryItem item) {
        super();
        this.categoryItem = item;

    }

    private void refreshAdapterAfterLoad() {
        adapter.setData(presenter.getItems());
    }

    private void refreshAdapterOnResume() {
        adapter.setData(presenter.getItems());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the first request if the loader has not loaded yet. notifyDataSetChanged runs on
        // every resume, so the cells redraw when the screen comes back, for example after an
        // unlock.
        if (presenter != null && !presenter.isLoaded()) {
            presenter.request(() -> {
                refreshAdapterOnResume();
            });
        }
        adapter.notifyDataSetChanged();
    }
}
