/*
 * Drives the personal-center screen: account name and id, VIP status text, the float-window
 * switch, a four-column grid of extra entries, and tracked clicks that open activities or dialogs.
 * onCreate builds the screen in a fixed order (initView, then initLayout, then initListener).
 * onResume re-reads the float state and requests user info; the reply refreshes the VIP layout
 * and, 500 ms later, compares the VIP state with a stored snapshot. The float switch is ON only
 * when the stored preference is set and float permission is held. Turning it on without permission
 * goes through FloatPermissionDialogListener and PermissionRequestCallback, which call back into
 * updateFloatWindowStatus and refreshFloatState. Activity results chain the free-VIP ad flow
 * (1003, 1004) and end the process after logout (650).
 */
package com.mivivel.business.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.dub.benefit.CashOutHistoryActivity;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.login.LoginActivity;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.minenews.MineNewsActivity;
import com.mivivel.business.mine.minevoice.MineVoiceActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.payAhead.FreeExperienceActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.core.base.BaseFragment;
import app.core.business.mine.MineItem;
import app.core.business.mine.MineOthersAdapter;
import app.core.common.account.AccountHelper;
import core.app.business.account.AccountManager;
import app.core.user.UserInfoManager;
import app.core.dialog.DelayInputDialog;
import app.dialog.FloatPermissionDialog;
import app.dialog.ShareAppToFriendsDialog;
import app.dialog.TakeVipSuccessDialog;
import app.dialog.OpenLinkDialog;
import app.dialog.VipDialog;
import app.core.resource.ResourceText;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;
import app.core.util.ChannelUtil;
import app.core.util.PermissionUtils;
import app.core.util.PrefsUtil;
import app.voice.business.setting.SettingAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout vipBar;
    private ImageView ivPurchaseExit;
    private TextView tvVipExit;
    private TextView vipTisText;
    private TextView vipButton;

    private ImageView switchFloatBtn;
    private TextView delayPlayBtn;

    private TextView myVoiceBtn;
    private TextView shareBtn;
    private RecyclerView mineOtherListView;
    private MineOthersAdapter mineOthersAdapter;

    private Button btnExitApp;
    /**
     * Cached switch state, recomputed by refreshFloatState from the preference and the permission
     * check; switchFloatState reads it to pick the direction.
     */
    private boolean isFloatWindowOn;
    /**
     * Built in initLayout; package-visible because FloatPermissionDialogListener passes it to
     * PermissionUtils.requestPermissions.
     */
    RxErrorHandler mErrorHandler;
    /**
     * Package-visible so the listener and PermissionRequestCallback can run the same
     * float-permission check as this fragment.
     */
    RxPermissions rxPermissions;
    public static SettingAdapter adapter;
    /**
     * Registered in initListener and unregistered in onDestroy, so the pair spans the fragment's
     * lifetime.
     */
    private FloatClosedReceiver floatClosedReceiver;
    /**
     * Local broadcast action; receiving it makes the fragment re-read the float state.
     */
    public static final String CLOSE_FLOAT_ACTION = "com.jyvoice.elite.closefloat";
    /**
     * Field initializers run in textual order, so this true is set before mineOthersList's
     * initializer, which may then set it to false.
     */
    private boolean canShowFreeVip = true;

    private TextView tvUserName, tvUserId;

    public class FloatClosedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded guards refreshFloatState, which touches views and needs an attached
            // fragment.
            if (intent.getAction().equals(CLOSE_FLOAT_ACTION) && isAdded()) {
                refreshFloatState();
            }
        }
    }


    /**
     * 显示更新对话框
     */
    private void checkUpdate() {
        // Request body is {"type":4}; put on a fresh object with a literal key cannot
        // realistically fail, but JSONException is checked and must be caught.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postData = jsonObject.toString();
        NetWork.request(NetWork.CHECK_UPDATE, postData, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                String message = result.getMessage();

                // Null data means no update. The toast uses versionName, which initLayout fills
                // in.
                if (result.getData() == null) {
                    ToastUtil.showToast(versionName + "\t" + ResourceText.getString(R.string.toast_version_is_new));
                } else {
                    try {
                        // A missing "version", "storeUrl" or "title" makes getString throw; the
                        // exception is caught and no dialog appears.
                        JSONObject jsonObject = new JSONObject(result.getData());
                        String version = jsonObject.getString("version");
                        String storeUrl = jsonObject.getString("storeUrl");
                        String title = jsonObject.getString("title");

                        // The dialog body is the response message; the parsed title and store URL
                        // come from the data payload.
                        new OpenLinkDialog(getActivity(), title, message, storeUrl).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtil.showToast(R.string.toast_error);
            }
        });
    }

    private void clickFreeVip() {
        // Only one daily claim is allowed; a second attempt gets a toast instead of the dialog.
        if (AccountManager.getInstance().canReceiveDailyVip()) {
            EventTracker.trackEvent("2010005", "个人中心免费会员按钮");
            VipDialog dialog = new VipDialog(getActivity(), "2010010", "点击放弃按钮次数");
            // isDaily true sends the first ad launch to request code 1003 whatever VipDialog.step
            // holds.
            dialog.setListener(getDailyDialogListener(true));
            dialog.showAndLog("2010006", "我的模块点击每日会员弹出");

        } else {
            ToastUtil.showToast("您已领取过，请明天再试");
        }
    }

    private void onBenefitClick(View view) {
        Intent intent = new Intent(getContext(), DubBenefitActivity.class);
        startActivity(intent);
        EventTracker.trackEvent("2010015", "点击我的收益");
    }

    private void onNewsClick(View view) {
        Intent intent = new Intent(getContext(), MineNewsActivity.class);
        startActivity(intent);
        EventTracker.trackEvent("2010016", "点击我的消息");
    }

    /**
     * Builds the action for the "receive" button: it logs VipDialog.step and launches
     * DailyFreeAdActivity for a result. Example trace: clickFreeVip passes true, so the request
     * code is 1003. onActivityResult(1003) opens a new dialog with false. A later click while step
     * equals 3 then uses 1004, and that result shows the success dialog.
     */
    private VipDialog.ActionListener getDailyDialogListener(boolean isDaily) {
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

                if (VipDialog.step == 3 && !isDaily) {
                    // startActivityForResult on a fragment needs it attached; a detached fragment
                    // only shows a toast asking to reopen.
                    if (MineFragment.this.isAdded()) {

                        // Created before launching so onActivityResult(1004) has a dialog to show.
                        successDialog = new TakeVipSuccessDialog(getActivity());
                        MineFragment.this.startActivityForResult(intent, 1004, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }

                } else {
                    if (MineFragment.this.isAdded()) {
                        MineFragment.this.startActivityForResult(intent, 1003, new Bundle());
                    } else {
                        ToastUtil.showToast(R.string.toast_open_win_again);
                    }
                }
            }
        };
    }

    private TakeVipSuccessDialog successDialog;

    private void onCashOutHistoryClick(View view) {
        Intent intent = new Intent(getContext(), CashOutHistoryActivity.class);
        startActivity(intent);
        EventTracker.trackEvent("2010017", "点击提现记录");

    }

    private void initLayout() {
        // Response errors go to an empty listener, so failed requests using this handler show
        // nothing.
        mErrorHandler = RxErrorHandler
                .builder()
                .with(getActivity())
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                    }
                }).build();
        // Bound to the fragment; refreshFloatState, switchFloatState and the permission classes
        // all check permission through it.
        rxPermissions = new RxPermissions(this);
        versionName = String.format(getString(R.string.mine_version), ChannelUtil.getVersionName());

        // First VIP snapshot; refreshVipStatusDelayed compares against it to detect a change.
        isVipText = ResourceText.getString(AccountHelper.isVip() ? R.string.mine_already_vip : R.string.mine_free_exit);
        initFloatItem();
        btnExitApp.setOnClickListener(this);
        ivPurchaseExit.setOnClickListener(this);
        updateData();

        // Review mode hides the purchase icon entirely; the VIP bar below is made INVISIBLE, so it
        // keeps its space in the layout.
        if (UserInfoManager.getInstance().isReviewMode()) {
            ivPurchaseExit.setVisibility(View.GONE);
        }
        if (UserInfoManager.getInstance().isReviewMode())
            vipBar.setVisibility(View.INVISIBLE);

        tvUserName.setText(String.format(ResourceText.getString(R.string.mine_user_info_name), AccountHelper.getUserName()));
        tvUserId.setText(String.format(ResourceText.getString(R.string.mine_user_info_id), AccountHelper.getUserId()));

        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        mineOtherListView.setLayoutManager(manager);
        // The item list was built during field initialization, before onCreate, so its entries are
        // already fixed here.
        mineOthersAdapter = new MineOthersAdapter(getContext(), mineOthersList);
        mineOtherListView.setAdapter(mineOthersAdapter);
        // Disabled so the grid scrolls with its parent instead of on its own.
        mineOtherListView.setNestedScrollingEnabled(false);

        mineOthersAdapter.setOnClickListener(new MineOthersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MineItem item) {
                FragmentActivity activity = getActivity();
                int action = item.getAction();
                // The action codes are the MINE_* constants given to each MineItem; a code not
                // handled here does nothing. The QQ group entry opens ConsultActivity.
                switch (action) {
                    case MINE_DAILY_FREE_BTN:
                        clickFreeVip();
                        break;
                    case MINE_USING_TUTORIAL:
                        startActivity(new Intent(activity, UsingTutorialActivity.class));
                        break;
                    case MINE_FEEDBACK_WEB:
                        intoWebActivity(activity, MineProtocalActivity.class, getString(R.string.feedback_url), getString(R.string.item_mine_title_07));
                        break;
                    case MINE_COMPLAINT_WEB:
                        intoWebActivity(activity, MineProtocalActivity.class, getString(R.string.complaint_url), getString(R.string.item_mine_title_08));
                        break;
                    case MINE_PRIVACY_PROTOCOL_WEB:
                        intoWebActivity(activity, MineProtocalActivity.class, getString(R.string.privacy_protocol_url), getString(R.string.privacy_protocol));
                        break;
                    case MINE_USER_AGREEMENT_WEB:
                        intoWebActivity(activity, MineProtocalActivity.class, getString(R.string.user_protocol_url), getString(R.string.user_protocol));
                        break;
                    case MINE_CHECK_VERSION:
                        checkUpdate();
                        break;
                    case MINE_QUIT_APP:
                        AccountHelper.setAppRunning(false);
                        getActivity().finish();
                        break;
                    case MINE_QQ_GROUP:
                        Intent intent = new Intent(activity, ConsultActivity.class);
                        startActivity(intent);
                        break;
                    case MINE_LOGOUT:
                        // Request code 650 is handled in onActivityResult, which finishes and
                        // exits only when the result carries data.
                        startActivityForResult(new Intent(getActivity(), LogoutActivity.class), 650);
                        break;
                    case MINE_FREE_EXPERIENCE:
                        startActivity(new Intent(getActivity(), FreeExperienceActivity.class));
                        break;
                }
            }
        });
    }

    private void initListener() {
        // These views are set in initView, so this must run after it.
        findViewById(R.id.tv_mine_benefit).setOnClickListener((v) -> onBenefitClick(v));
        findViewById(R.id.tv_mine_news).setOnClickListener((v) -> onNewsClick(v));
        findViewById(R.id.tv_mine_benefit_record).setOnClickListener((v) -> onCashOutHistoryClick(v));
        tvUserName.setOnClickListener((v) -> onUserNameClick(v));
        vipButton.setOnClickListener((v) -> onVipButtonClick(v));
        switchFloatBtn.setOnClickListener((v) -> onSwitchFloatClick(v));
        delayPlayBtn.setOnClickListener((v) -> onDelayPlayClick(v));
        shareBtn.setOnClickListener((v) -> onShareClick(v));
        myVoiceBtn.setOnClickListener((v) -> onMyVoiceClick(v));

        floatClosedReceiver = new FloatClosedReceiver();
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same
        // in-process manager arrive.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                floatClosedReceiver,
                new IntentFilter(CLOSE_FLOAT_ACTION));
    }

    /**
     * Must run first in onCreate: initLayout, initListener and the refresh methods dereference
     * these fields.
     */
    private void initView() {
        vipBar = (RelativeLayout) findViewById(R.id.rl_vip_bar);
        vipTisText = (TextView) findViewById(R.id.tv_mine_vip_tips_text);
        vipButton = (TextView) findViewById(R.id.tv_vip_btn);
        switchFloatBtn = (ImageView) findViewById(R.id.iv_switch_float_btn);
        delayPlayBtn = (TextView) findViewById(R.id.tv_delay_play_btn);
        shareBtn = (TextView) findViewById(R.id.tv_share_btn);
        myVoiceBtn = (TextView) findViewById(R.id.tv_my_voice_btn);
        mineOtherListView = (RecyclerView) findViewById(R.id.rl_mine_other_list);
        btnExitApp = (Button) findViewById(R.id.btn_exit_app);
        ivPurchaseExit = (ImageView) findViewById(R.id.iv_purchase_vip_exit);
        tvUserName = (TextView) findViewById(R.id.tv_mine_user_name);
        tvUserId = (TextView) findViewById(R.id.tv_mine_user_id);
    }

    /**
     * The target activity receives the page through the "url" and "title" extras.
     */
    private void intoWebActivity(Activity activity, Class target, String url, String title) {
        Intent intent = new Intent(activity, target);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * @ onUserNameClick
     * @ 个人中心用户名称点击
     *
     * @ param view
     */
    private void onUserNameClick(View view) {
        // Only a logged-out user is sent to login; tapping the name while logged in does nothing.
        if (!AccountHelper.isLogin()) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * @ onVipButtonClick
     * @ 个人中心会员充值入口
     *
     * @ param view
     */
    private void onVipButtonClick(View view) {
        startActivity(new Intent(getActivity(), PurchaseVipActivity.class));
        EventTracker.trackEvent("2010002", "个人中心会员充值入口");
    }

    /**
     * @ onSwitchFloatClick
     * @ 点击事件
     *
     * @ param view
     */
    private void onSwitchFloatClick(View view) {
        switchFloatState();
    }

    /**
     * @ onDelayPlayClick
     * @ 延时播放点击事件
     *
     * @ param view
     */
    private void onDelayPlayClick(View view) {
        EventTracker.trackEvent("2010013", "我的点击延时播放按钮");
        setDelayTime();
    }

    /**
     * @ onShareClick
     * @ 分享按钮 点击事件
     *
     * @ param view
     */
    private void onShareClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ShareAppToFriendsDialog shareDialog = new ShareAppToFriendsDialog(activity);
            shareDialog.show();
        }
    }

    /**
     * @ onMyVoiceClick
     * @ 我的音色
     *
     * @ param view
     */
    private void onMyVoiceClick(View view) {
        startActivity(new Intent(getContext(), MineVoiceActivity.class));
    }


    /**
     * refreshFloatState
     * 刷新浮窗状态和开关图标
     */
    final void refreshFloatState() {
        // Both conditions must hold. Example: preference true but permission revoked gives OFF and
        // the off icon; the stored preference itself is left unchanged.
        boolean show = PrefsUtil.isFloatWindowOn();
        isFloatWindowOn = (show && PermissionUtils.hasFloatPermission(rxPermissions));
        switchFloatBtn.
                setImageResource(isFloatWindowOn ? R.drawable.mine_switch_button_on : R.drawable.mine_switch_button_off);
    }

    /**
     * refreshLayout
     * 刷新页面会员信息显示
     **/
    private void refreshLayout() {

        //更新 vip 状态
        if (AccountHelper.isVip()) {
            // The due time is treated as epoch milliseconds, both for the Date and below.
            long dueTime = AccountHelper.getVipDueTime();
            Date date = new Date(dueTime);
            SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日");
            String expiration = f.format(date);
            // A format result is never empty in practice, so the default tip branch only covers
            // that edge.
            if (!TextUtils.isEmpty(expiration)) {
                long vipdueTime = AccountHelper.getVipDueTime() / 1000;
                long today = System.currentTimeMillis() / 1000;
                // Both sides are converted to seconds. The threshold is 365 × 50 × 86400 =
                // 1,576,800,000 s, about fifty years; a due time further out than that is shown as
                // permanent VIP.
                if (vipdueTime - today > 365L * 50 * 24 * 60 * 60) {
                    vipTisText.setText(getString(R.string.vip_expiration_recharged, getString(R.string.forever_vip)));
                } else {
                    vipTisText.setText(getString(R.string.vip_expiration_recharged, expiration));
                }
            } else {
                vipTisText.setText(R.string.mine_page_vip_tips_default_show);
            }
            vipButton.setText(R.string.mine_page_is_vip_botton_text);
        } else {
            vipTisText.setText(R.string.mine_page_vip_tips_text);
            vipButton.setText(R.string.mine_page_not_vip_botton_text);
        }

        //刷新浮窗开关状态
        refreshFloatState();

        // Applied last, so a logged-out user sees the purchase text even if the VIP check passed.
        if (!AccountHelper.isLogin()) {
            vipButton.setText(R.string.mine_page_not_vip_botton_text);
        }
    }

    /**
     * setDelayTime
     * 显示浮窗延时播放设置对话框
     */
    private void setDelayTime() {
        DelayInputDialog delayInputDialog = new DelayInputDialog(getActivity(), "2010014", "我的模块点击延时播放数值设置");
        delayInputDialog.show();
    }

    /**
     * showTutorialDialog
     * 显示浮窗权限引导对话框
     */
    private void showTutorialDialog() {
        // A one-element array lets the listener and PermissionRequestCallback share a mutable
        // flag. They never write isFloatWindowOn; refreshFloatState recomputes that field.
        boolean[] floatOnHolder = new boolean[]{isFloatWindowOn};
        FloatPermissionDialog dialog = new FloatPermissionDialog(getActivity(),
                new FloatPermissionDialogListener(this, floatOnHolder));
        dialog.show();
    }

    /**
     * switchFloatState
     * 开关浮窗状态
     */
    private void switchFloatState() {

        // Turning off needs no permission check. Turning on requires permission, otherwise the
        // permission dialog is shown and the state stays OFF for now.
        if (isFloatWindowOn) {
            isFloatWindowOn = false;
            updateFloatWindowStatus(false);
            // Recomputes the field from the preference and permission just written, so the icon
            // matches what refreshFloatState would derive.
            refreshFloatState();

        } else {
            if (PermissionUtils.hasFloatPermission(rxPermissions)) {
                isFloatWindowOn = true;
                updateFloatWindowStatus(true);
                refreshFloatState();
            } else {
                showTutorialDialog();
            }
        }
    }

    /**
     * toQQGroup
     * 打开 QQ 加群页面
     */
    private void toQQGroup() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(R.string.toast_QQ_error);
        }
    }

    /**
     * Anonymous-subclass initializer that runs during field initialization, before onCreate. Add
     * order is the grid order. The free-experience entry appears only on the huawei or oppo
     * channel in review mode. The daily free-VIP entry appears only in the two free VIP modes
     * outside review mode.
     */
    private ArrayList<MineItem> mineOthersList = new ArrayList<MineItem>() {
        {
            if ((ChannelUtil.getChannel().equals("huawei") || ChannelUtil.getChannel().equals("oppo"))
                    && UserInfoManager.getInstance().isReviewMode()) {
                add(new MineItem(R.drawable.mine_free_experience, R.string.free_experience, null, false, false, false, MINE_FREE_EXPERIENCE));
            }
            if ((UserInfoManager.getInstance().getVipMode() == UserInfoManager.VipMode.MODE_FREE
                    || UserInfoManager.getInstance().getVipMode() == UserInfoManager.VipMode.MODE_FREE_VIP_AND_AD)
                    && !UserInfoManager.getInstance().isReviewMode()) {
                add(new MineItem(R.drawable.mine_free_vip, R.string.item_mine_title_00, null, false, false, true, MINE_DAILY_FREE_BTN));
            } else {
                canShowFreeVip = false;
            }
            add(new MineItem(R.drawable.mine_tutorial, R.string.item_mine_title_05, null, false, false, false, MINE_USING_TUTORIAL));
            add(new MineItem(R.drawable.mine_qq_group, R.string.item_mine_title_06, null, false, false, false, MINE_QQ_GROUP));
            add(new MineItem(R.drawable.mine_feedback, R.string.item_mine_title_07, null, false, false, false, MINE_FEEDBACK_WEB));
            add(new MineItem(R.drawable.mine_complaint, R.string.item_mine_title_08, null, false, false, false, MINE_COMPLAINT_WEB));
            add(new MineItem(R.drawable.mine_privacy, R.string.item_mine_title_09, null, false, false, false, MINE_PRIVACY_PROTOCOL_WEB));
            add(new MineItem(R.drawable.mine_user_agreement, R.string.item_mine_title_10, null, false, false, false, MINE_USER_AGREEMENT_WEB));
            // The version item shows the formatted version string as its extra text.
            add(new MineItem(R.drawable.mine_version, R.string.item_mine_title_11, String.format(ResourceText.getString(R.string.mine_version), ChannelUtil.getVersionName()), false, false, true, MINE_CHECK_VERSION));
            add(new MineItem(R.drawable.mine_logout, R.string.logout_title, null, false, false, false, MINE_LOGOUT));
            add(new MineItem(R.drawable.mine_quit_app_icon, R.string.mine_exit_app, null, false, false, false, MINE_QUIT_APP));
        }
    };

    private void initFloatItem() {
    }

    /**
     * 刷新页面，并在延时后检查会员状态是否变化
     */
    private void refreshVipStatusDelayed() {
        // Runs as the callback of the user-info request. After 500 ms, MainActivity's
        // voice-package data is refreshed only if the VIP state differs from the last snapshot.
        // The snapshot is then updated. The host activity must be a MainActivity; a fragment
        // detached by then skips the refresh.
        // A reply that arrives after the fragment is detached does nothing.
        if (!isAdded()) return;
        refreshLayout();
        // new Handler() binds to the calling thread's Looper, so the user-info callback must
        // arrive on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compared before the snapshot is overwritten; otherwise a change could never be
                // seen.
                boolean same = isVipText.equals(AccountHelper.isVip() ? ResourceText.getString(R.string.mine_already_vip) : ResourceText.getString(R.string.mine_free_exit));
                if (AccountHelper.isVip()) {
                    isVipText = ResourceText.getString(R.string.mine_already_vip);
                } else {
                    isVipText = ResourceText.getString(R.string.mine_free_exit);
                }
                if (!same && getActivity() != null) {
                    ((MainActivity) getActivity()).refreshVoicePackageFragmentData();
                }
            }
        }, 500);
    }

    /**
     * Last seen VIP label text, used as the snapshot for change detection.
     */
    private String isVipText;

    /**
     * Persists the choice first, then shows or dismisses the float window and logs the matching
     * event; used by this fragment and both permission classes.
     */
    final void updateFloatWindowStatus(boolean isOn) {
        PrefsUtil.setFloatWindowOn(isOn);
        if (isOn) {
            FloatService.getInstance().show(getContext());
            EventTracker.trackEvent("2010011", "我的点击悬浮窗开启");
        } else {
            FloatService.getInstance().dismiss();
            EventTracker.trackEvent("2010012", "我的点击悬浮窗关闭");
        }
    }

    /**
     * Action codes stored in each MineItem and matched in the grid click switch; each value is
     * distinct.
     */
    private static final int MINE_DAILY_FREE_BTN = 11;            // 免费领会员按钮
    private static final int MINE_USING_TUTORIAL = 4;            // 观看教程
    private static final int MINE_QQ_GROUP = 5;             // QQ 群
    private static final int MINE_FEEDBACK_WEB = 6;         // 意见反馈网页
    private static final int MINE_COMPLAINT_WEB = 7;        // 投诉举报网页
    private static final int MINE_PRIVACY_PROTOCOL_WEB = 8; // 隐私协议网页
    private static final int MINE_USER_AGREEMENT_WEB = 9;   // 用户协议网页
    private static final int MINE_CHECK_VERSION = 10;       // 检测新版本
    private static final int MINE_LOGOUT = 13;              //注销
    private static final int MINE_FREE_EXPERIENCE = 12;              //免费体验
    private static final int MINE_QUIT_APP = 14;            // 退出应用
    /**
     * Tap counter for the title: COUNTS taps within DURATION milliseconds trigger the debug
     * report.
     */
    private int COUNTS = 5; //点击次数
    private long DURATION = 2000; //规定有效时间
    /**
     * Sliding window of the last COUNTS tap times, oldest at index 0.
     */
    private long[] mHits = new long[COUNTS];

    private String versionName;

    /**
     * Handles only the purchase icon and the exit button, whose listeners initLayout sets to this
     * fragment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_purchase_vip_exit:
                startActivity(new Intent(getActivity(), PurchaseVipActivity.class));
                EventTracker.trackEvent("2010002", "个人中心会员充值入口");
                break;
            case R.id.btn_exit_app:
                // Marks the app as not running before finishing the host activity.
                AccountHelper.setAppRunning(false);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseFragment's setContentView must precede findViewById in initView.
        setContentView(R.layout.fragment_mine);
        initView();
        initLayout();
        initListener();

        final TextView tvTitle = (TextView) findViewById(R.id.tv_mine_title);

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the window left and appends the current time. Example: taps at 0, 300,
                // 600, 900 and 1200 ms after a reset leave mHits[0] within 2000 ms of now, so the
                // fifth tap triggers.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    EventTracker.trackEventWithParams("5001001", "联调测试上报", null);
                    ToastUtil.showTextWithDuration("联调信息已添加，请联系联调人员", Toast.LENGTH_LONG);
                    // Clearing the window means the next trigger needs five fresh taps.
                    mHits = new long[COUNTS];//重新初始化数组
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListener so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(floatClosedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so changes made elsewhere (such as a broadcast or a
        // permission change in settings) are reflected.
        refreshFloatState();
        initFloatItem();
        refreshVip();
        updateDelayInfo();
    }

    public boolean refreshVip() {
        // Returns false without a request when detached, since the views and the callback need an
        // attached fragment.
        if (!isAdded()) return false;

        //登录显示用户名
        if (!AccountHelper.isLogin()) {
            tvUserName.setText("未登录");
            tvUserId.setVisibility(View.INVISIBLE);
        } else {
            tvUserId.setVisibility(View.VISIBLE);
            tvUserName.setText(String.format(ResourceText.getString(R.string.mine_user_info_name), AccountHelper.getUserName()));
            tvUserId = (TextView) findViewById(R.id.tv_mine_user_id);
            tvUserId.setText(String.format(ResourceText.getString(R.string.mine_user_info_id), AccountHelper.getUserId()));
        }

        // The VIP tip text is hidden entirely (GONE) when logged out.
        int visibility = AccountHelper.isLogin() ? View.VISIBLE : View.GONE;
        vipTisText.setVisibility(visibility);

        // Asynchronous; refreshVipStatusDelayed runs when the user info arrives and then updates
        // the VIP layout.
        NetWork.requestUserInfo(() -> refreshVipStatusDelayed());
        return true;
    }

    private void updateData() {
        updateDelayInfo();
    }

    private void updateDelayInfo() {
        int delayTime = PrefsUtil.getDelayTime();
        String.format(getString(R.string.float_view_delay_duration), delayTime);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 follows the first ad: the dialog reopens with isDaily false, so a later click with
        // step 3 goes to 1004.
        if (requestCode == 1003) {

            VipDialog dialog = new VipDialog(getActivity(), "2010010", "点击放弃按钮次数");
            dialog.setListener(getDailyDialogListener(false));
            dialog.show();

        } else if (requestCode == 1004) {
            // Refreshes the VIP data before showing success, so the page picks up the newly
            // granted VIP.
            refreshVip();
            // a fragment recreated while the ad screen was open has no dialog from the listener
            if (successDialog == null)
                successDialog = new TakeVipSuccessDialog(getActivity());
            successDialog.show();
        } else if (requestCode == 650 && data != null) {
            getActivity().finish();
            Intent service = new Intent(getActivity(), AutoSendService.class);
            MainApplication.getInstance().stopService(service);
            System.exit(0);
        }
    }

}
