/*
 * Runs the VIP purchase screen. It shows plans, benefit tiles and testimonials, lets the user pick
 * a plan and a payment method, and starts an Alipay or WeChat payment. onCreate binds views and
 * adapters and asks the presenter for plans; onItemsLoaded fills the plan list, resets the payment
 * grid, and on first load opens the year-card discount panel and the benefits-plus countdown. A
 * purchase goes submit, then getPayInfo, then payConsume (server order), then payWithAli or
 * payWithWX. curSelectType, currentRechargeBean and flagBean decide which plan is charged. Two
 * countdowns keep their end times in prefs and tick from Timer threads through handlers that
 * update the views.
 */
package com.mivivel.business.mine.purchasevip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alipay.sdk.app.AuthTask;
import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.business.adapter.NewPayModeAdapter;
import com.mivivel.business.adapter.NewPayModeDialogAdapter;
import com.mivivel.business.login.LoginActivity;
import com.mivivel.business.payAhead.PayAheadActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.net.NetWork;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.dialog.DiscountDialog;
import app.dialog.FoldOverFoldDialog;
import app.dialog.PayConfirmDialog;
import app.core.common.account.AccountHelper;
import support.app.feature.config.PayConfig;
import app.core.util.PrefsUtil;
import support.app.feature.mine.vip.BenefitIntroAdapter;
import support.app.feature.mine.vip.BenefitIntroItem;
import support.app.feature.mine.vip.PurchaseVipPresenter;
import support.app.feature.mine.vip.RechargeOptionAdapter;
import support.app.feature.mine.vip.UserSayAdapter;
import support.app.feature.mine.vip.UserSayItem;
import support.app.feature.pay.AliPayResult;
import app.core.module.pay.PayModeBean;
import support.app.feature.record.PurchaseRecorder;
import app.core.resource.ResourceText;
import app.voice.task.TaskExecutor;
import app.core.user.UserInfoManager;
import app.core.util.EventTracker;
import app.util.ExpiryUtils;
import app.core.util.ToastUtil;
import support.app.util.WeChatConfig;
import support.app.widget.GridSpaceDecoration;
import app.json.parser.JsonUtils;
import support.helper.android.util.MainThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the pay button and the back arrow, and as the plan list's item
 * listener.
 */
public class PurchaseVipActivity extends BaseActivity implements View.OnClickListener, RechargeOptionAdapter.OnItemClickListener {
    //VIP页消息动作
    public static final String VIP_SUCCESS_ACTION = MainApplication.getInstance().getBaseContext().getPackageName() + ".vipsuccess";
    /**
     * Message code that payWithAli puts on the Alipay result, so mHandler ignores any other
     * message.
     */
    private static final int SDK_PAY_FLAG = 1;
    public BenefitIntroAdapter introduceAdapter;
    public UserSayAdapter sayAdapter;
    /**
     * Four fixed benefit tiles, laid out by the 4-column staggered grid set up in initView.
     */
    public ArrayList<BenefitIntroItem> introduceItems = new ArrayList<BenefitIntroItem>() {{
        add(new BenefitIntroItem(R.drawable.purchase_no_ad, ResourceText.getString(R.string.item_introduce_title_0)));
        add(new BenefitIntroItem(R.drawable.purchase_vip_game, ResourceText.getString(R.string.item_introduce_title_5)));
        add(new BenefitIntroItem(R.drawable.purchase_voice_package, ResourceText.getString(R.string.item_introduce_title_1)));
        add(new BenefitIntroItem(R.drawable.purchase_lot_effect, ResourceText.getString(R.string.item_introduce_title_6)));
    }};
    /**
     * Three fixed testimonials with avatar drawables, shown in the vertical rvSay list.
     */
    public ArrayList<UserSayItem> sayItems = new ArrayList<UserSayItem>() {{
        add(new UserSayItem(R.drawable.ic_vip_say_avatar_01, ResourceText.getString(R.string.item_say_content_0)));
        add(new UserSayItem(R.drawable.ic_vip_say_avatar_02, ResourceText.getString(R.string.item_say_content_1)));
        add(new UserSayItem(R.drawable.ic_vip_say_avatar_03, ResourceText.getString(R.string.item_say_content_2)));
    }};
    public RecyclerView rvIntroduce, rvSay;
    /**
     * One-shot guard so that benefitsPlusView runs only on the first onItemsLoaded, not on the
     * reloads that follow.
     */
    private Boolean isLoadingShow;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                String memo = payResult.getMemo();
                String resultStatus = payResult.getResultStatus();
                // Only status "9000" takes the success path; any other status, null included, is
                // reported as a failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功后更新用户信息
                    NetWork.requestUserInfo(null);
                    ToastUtil.showToast(R.string.payment_success);
                    // Records the plan that was paid: the year card for DISCOUNT, else the list selection.
                    PurchaseRecorder.recordPurchase((curSelectType.equals("DISCOUNT") ? flagBean : currentRechargeBean).getId());
                    Intent intent = new Intent(VIP_SUCCESS_ACTION);
                    // A local broadcast stays inside this app process; receivers registered for
                    // VIP_SUCCESS_ACTION learn that the purchase went through.
                    LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(intent);
                    EventTracker.trackEvent("1001004", "用户支付成功");
                    EventTracker.trackEventWithParams("1001004", "用户支付成功", null);
                    // The result is set before finish so the launching screen gets it.
                    setResult(1001001005);
                    PayConfig.clearPayState();
                    finish();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    NetWork.reportPayErr(resultStatus, memo, 2);

                    // The retry dialog appears only when the user info asks for it, and the
                    // failure toast shows either way; retry calls submit, which reuses the current
                    // curSelectType and selections.
                    if (UserInfoManager.getInstance().shouldShowPayRetry()) {
                        MainThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                new PayConfirmDialog(PurchaseVipActivity.this, new PayConfirmDialog.RetryCallback() {
                                    @Override
                                    public void onRetry() {
                                        submit();
                                    }
                                }).show();
                            }
                        });
                    }
                    ToastUtil.showToast(R.string.payment_failed);
                }
            }
        }
    };
    /**
     * One-shot guard so the year-card panel is forced open only on the first onItemsLoaded.
     */
    private Boolean isYearShow;
    /**
     * Timer for the year-card discount countdown; its task changes timeDown off the main thread
     * and signals buyVipHandler.
     */
    private Timer buyViptimer;
    private Handler buyVipHandler;
    private Handler benefitsPlusHandler;
    private Timer benefitsPlusTimer;
    /**
     * The plan being paid through WeChat, serialised into PayReq.extData.
     */
    private PurchaseVipItem payItem;
    /**
     * Order string taken from the "body" field of the server response and passed to
     * AuthTask.authV2.
     */
    private String aliOrderInfo;
    /**
     * Raw server JSON with appid, partnerid, prepayid, noncestr, timestamp, package and sign;
     * initWepay reads it again to report a WeChat error.
     */
    private String wxOrderInfo;
    /**
     * Seconds left on the year-card countdown; BuyVipCountdownTask lowers it and buyVipHandler
     * formats it.
     */
    private long timeDown;
    /**
     * Seconds left on the benefits-plus countdown; BenefitsPlusCountdownTask lowers it and
     * benefitsPlusHandler formats it.
     */
    private long benefitsPlusTime;
    /**
     * Either "NORMAL" (the plan chosen in the list via the pay button) or "DISCOUNT" (the year
     * card from the discount panel); getPayInfo, payWithWX and the Alipay success record read it
     * to pick the plan.
     */
    private String curSelectType;
    private IWXAPI api;
    private NewPayModeDialogAdapter newPayModeDialogAdapter;
    private NewPayModeAdapter newPayModeAdapter;
    private PurchaseVipPresenter presenter;
    /**
     * Plan selected in the horizontal list; set in onItemsLoaded and onClickItem.
     */
    private PurchaseVipItem currentRechargeBean;
    /**
     * First 365-day plan found by initDialogShow; while it is null the panel's buy button does
     * nothing.
     */
    private PurchaseVipItem flagBean;
    private TextView tv_recharge_price_dialog, name_preferntail_tv, min_left_dialog, sec_left_dialog, hour_left_dialog, cost_symbol_dialog, time_limit_tv, tvDiscountDesc;
    /**
     * Index of the selected payment mode, valid for both pay-mode adapters because they hold
     * matching lists.
     */
    private int curPayModePosition;
    /**
     * Selected payment method; payConsume treats type 1 as Alipay and any other type as WeChat.
     */
    private PayModeBean currentPayModeBean;
    private ImageView buy_vip_dialog_close;
    private View buy_vip_enter_view;
    private View buy_vip_dialog_view;
    private TextView immeddiately_opened_btn;
    private FoldOverFoldDialog foldOverFoldDialog;
    /**
     * Never reassigned here, so it stays 1; getPayInfo proceeds only when it is 1, and
     * getPaymentItems drops method "0" when it is 2.
     */
    private int productionType = 1;


    private RelativeLayout rlTop;
    private RelativeLayout rlPurchase;
    private ImageView ivBack;
    private RecyclerView rvRecharge;
    private RechargeOptionAdapter adapter;

    private TextView tvUserID;
    private TextView tvUserName;
    private TextView tvExpireDate;
    private TextView tvPayNow;
    private ImageView ivVipIcon;
    private RecyclerView pay_mode, pay_mode_dialog_recycle;
    /**
     * Payment method ids as strings from the presenter; getPaymentItems turns "1" and "0" into
     * PayModeBean entries.
     */
    private ArrayList<String> paymentList;
    /**
     * Plans from the presenter; onItemsLoaded reads an index from it, so it needs at least one
     * item by then.
     */
    private ArrayList<PurchaseVipItem> PurchaseVipitemsList;

    /**
     * updateUserInfo dismisses it when it is showing and the account is VIP; a null value is
     * tolerated.
     */
    public DiscountDialog vipDiscountDialog;

    /**
     * Sets both one-shot flags and starts in "NORMAL" mode before any view exists.
     */
    public PurchaseVipActivity() {
        isLoadingShow = true;
        isYearShow = true;
        curSelectType = "NORMAL";
    }

    /**
     * Turns the stored end time (Unix seconds) into seconds left, builds the handler that updates
     * the label, then schedules BenefitsPlusCountdownTask.
     */
    private void benefitsPlusHandlerTime(long endTime) {
        benefitsPlusTime = endTime - System.currentTimeMillis() / 1000;
        // Bound to the thread that calls this method, so the timer thread can pass view updates
        // back to it; what 3 is a tick and what 4 is expiry.
        benefitsPlusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3:
                        // Splits the seconds into two-digit fields. For example, 3725 s gives
                        // 01:02:05. Past 99 hours hour_ten reaches 10, so the hour shows three
                        // digits.
                        long hour_ten = benefitsPlusTime / 3600 / 10;
                        long hour = benefitsPlusTime / 3600 % 10;
                        long min_ten = (benefitsPlusTime % 3600) / 60 / 10;
                        long min = (benefitsPlusTime % 3600) / 60 % 10;
                        long sec_ten = (benefitsPlusTime % 3600) % 60 / 10;
                        long sec = (benefitsPlusTime % 3600) % 60 % 10;
                        String curHour = "" + hour_ten + hour;
                        String curMin = "" + min_ten + min;
                        String curSec = "" + sec_ten + sec;
                        tvDiscountDesc.setText("优惠结束时间：" + curHour + ":" + curMin + ":" + curSec);
                        break;
                    case 4:
                        // On expiry the config falls back to "normal_config_package", the label
                        // hides and plans reload, which runs onItemsLoaded again without the
                        // one-shot steps.
                        PayConfig.setConfigPackage("normal_config_package");
                        tvDiscountDesc.setVisibility(View.GONE);
                        initRequestData();
                        break;
                }
            }
        };

        benefitsPlusTimer = new Timer();
        // The first run is immediate and later runs come every 1000 ms, so the first tick shows
        // the full time left.
        benefitsPlusTimer.schedule(new BenefitsPlusCountdownTask(), 0, 1000);
    }

    /**
     * Decides whether the benefits-plus countdown starts and whether its label shows. It creates
     * an end time under BENEFITS_PLUS_TIME once, then reuses it while it is still in the future.
     */
    private void benefitsPlusView() {
        boolean isMarkNeedShow = false;
        // End time in Unix seconds; 0 is treated as never started.
        long benefitsPlusTimeS = PrefsUtil.getLong(PurchaseVipActivity.this, "BENEFITS_PLUS_TIME");
        // On the normal package, users who are not promo-eligible never see the label, even if an
        // end time is stored.
        if (PayConfig.getConfigPackage().equals("normal_config_package") && !UserInfoManager.isPromoEligible()) {
            tvDiscountDesc.setVisibility(View.GONE);
            return;
        }
        if (benefitsPlusTimeS == 0 && UserInfoManager.getInstance().getBenefitsPlusDuration() > 0) {
            Random intCreater = new Random(10);
            // End time = now + duration minus 0 to 29 s from a Random seeded with 10. For example,
            // now 1,000,000, duration 3600 and a draw of 7 give 1,003,593.
            long timeH = System.currentTimeMillis() / 1000 + (UserInfoManager.getInstance().getBenefitsPlusDuration() - Long.valueOf(intCreater.nextInt(30)));
            PrefsUtil.putLong(PurchaseVipActivity.this, "BENEFITS_PLUS_TIME", timeH);
            benefitsPlusHandlerTime(timeH);
            isMarkNeedShow = true;
        } else if (benefitsPlusTimeS > 1) {
            if (benefitsPlusTimeS > System.currentTimeMillis() / 1000) {
                benefitsPlusHandlerTime(benefitsPlusTimeS);
                isMarkNeedShow = true;
            } else {
                isMarkNeedShow = false;
            }
        }
        // The label also needs a positive duration at this moment, so a resumed countdown stays
        // hidden if the duration is now 0.
        if (UserInfoManager.getInstance().getBenefitsPlusDuration() > 0 && isMarkNeedShow) {
            tvDiscountDesc.setVisibility(View.VISIBLE);
        } else {
            tvDiscountDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Both grids route here so the page and the discount panel always show the same selected
     * method.
     */
    private void onPayModeItemClick(PayModeBean data) {
        initPayModeClick(data);
    }

    private void onPayModeDialogItemClick(PayModeBean data) {
        initPayModeClick(data);
    }

    /**
     * Builds the order request: "ty" is the payment type and "id" is the plan picked by
     * curSelectType. For example, Alipay on the year card sends {ty: 1, id: flagBean's id}.
     */
    private void getPayInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("ty", currentPayModeBean.getType());
        if (curSelectType.equals("NORMAL")) {
            params.put("id", currentRechargeBean.getId());
        } else if (curSelectType.equals("DISCOUNT")) {
            params.put("id", flagBean.getId());
        }
        // Only productionType 1 reaches the server; otherwise a generic error toast shows and
        // nothing is paid.
        if (productionType == 1) {
            payConsume(params);
        } else {
            ToastUtil.showToast("支付错误");
        }
    }

    /**
     * Maps id strings to PayModeBean in list order: "1" is always added, "0" only when
     * productionType is not 2, and other ids are skipped. For example, ["0","1","7"] gives beans 0
     * and 1; null or empty input gives an empty list.
     */
    private ArrayList<PayModeBean> getPaymentItems() {
        ArrayList<PayModeBean> paymentItems = new ArrayList<PayModeBean>();
        if (this.paymentList == null || this.paymentList.size() <= 0) {
            return paymentItems;
        }

        for (String id : this.paymentList) {
            if (id.equals("1")) {
                paymentItems.add(new PayModeBean(1));
            } else if (id.equals("0") && productionType != 2) {
                paymentItems.add(new PayModeBean(0));
            }
        }
        return paymentItems;
    }

    /**
     * Same countdown scheme as the benefits-plus one, but it drives the panel's hour, minute and
     * second boxes and the "限时" label.
     */
    private void handlerBuyVipTime(long endTime) {
        timeDown = endTime - System.currentTimeMillis() / 1000;
        buyVipHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        long hour_ten = timeDown / 3600 / 10;
                        long hour = timeDown / 3600 % 10;
                        long min_ten = (timeDown % 3600) / 60 / 10;
                        long min = (timeDown % 3600) / 60 % 10;
                        long sec_ten = (timeDown % 3600) % 60 / 10;
                        long sec = (timeDown % 3600) % 60 % 10;
                        String curHour = "" + hour_ten + hour;
                        String curMin = "" + min_ten + min;
                        String curSec = "" + sec_ten + sec;
                        hour_left_dialog.setText(curHour);
                        min_left_dialog.setText(curMin);
                        sec_left_dialog.setText(curSec);
                        time_limit_tv.setText("限时 " + curHour + ":" + curMin + ":" + curSec);
                        break;
                    case 2:
                        // Expiry clears COUNT_DOUN_TIME and calls initDialogShow. With a positive
                        // discount duration that creates a new end time and timer, and the panel
                        // keeps its current visibility.
                        PrefsUtil.putLong(PurchaseVipActivity.this, "COUNT_DOUN_TIME", 0);
                        initDialogShow(buy_vip_dialog_view.getVisibility() == View.VISIBLE);
                        break;
                }
            }
        };

        buyViptimer = new Timer();
        buyViptimer.schedule(new BuyVipCountdownTask(), 0, 1000);
    }

    /**
     * Presenter callback once plans and payment ids are loaded; it runs on every reload.
     */
    private void onItemsLoaded() {
        PurchaseVipitemsList = presenter.getPurchaseVipItems();
        paymentList = presenter.getPaymentList();
        adapter.setItems(PurchaseVipitemsList);

        // Under "config_package_two" with a promo-eligible user, the first lifetime plan is
        // preselected; otherwise index 0 is.
        int curLifeTimePosition = (PayConfig.getConfigPackage().equals("config_package_two") && UserInfoManager.isPromoEligible()) ? initCurLiftPotion() : 0;
        adapter.setSelectedPosition(curLifeTimePosition);
        setPurchaseButtonText(PurchaseVipitemsList.get(curLifeTimePosition).getUnitSymbol() + PurchaseVipitemsList.get(curLifeTimePosition).getPrice(), PurchaseVipitemsList.get(curLifeTimePosition).getDiscountDesc());
        initPayModeView();
        // Must be set before initBuyDialogEnter, which checks whether this plan is a year card.
        currentRechargeBean = PurchaseVipitemsList.get(curLifeTimePosition);
        initBuyDialogEnter(0);

        // 开屏内弹出一次
        if (isYearShow) {
            isYearShow = false;
            // Besides opening the panel, this finds flagBean and starts or resumes its countdown.
            initDialogShow(true);
        }

        // 优惠开始时间 一次
        if (isLoadingShow) {
            isLoadingShow = false;
            benefitsPlusView();
        }
    }

    /**
     * Picks what back does. In "close_open" mode it opens PayAheadActivity, switches to
     * "config_package_two" and dismisses; in "start_open" mode it switches package and dismisses;
     * under package two with a fold pending it shows the fold dialog; otherwise it dismisses. Each
     * promo branch also needs the dialog not dismissed and a promo-eligible user.
     */
    private void initBackOperation() {
        if (PayConfig.isOpenEnabled() && PayConfig.getOpenMode().equals("close_open") && !PayConfig.isDialogDismissed() && UserInfoManager.isPromoEligible()) {
            Intent intent = new Intent(PurchaseVipActivity.this, PayAheadActivity.class);
            PurchaseVipActivity.this.startActivity(intent);

            PayConfig.clearOpenState();
            PayConfig.setConfigPackage("config_package_two");
            PurchaseVipActivity.this.dismiss();
        } else if (PayConfig.isOpenEnabled() && PayConfig.getOpenMode().equals("start_open") && !PayConfig.isDialogDismissed() && UserInfoManager.isPromoEligible()) {
            PayConfig.setConfigPackage("config_package_two");
            PayConfig.clearOpenState();
            PurchaseVipActivity.this.dismiss();
        } else if (PayConfig.getConfigPackage().equals("config_package_two") && PayConfig.isFoldPending() && !PayConfig.isDialogDismissed() && UserInfoManager.isPromoEligible()) {
            // If the fold dialog is already showing, back does nothing.
            if (foldOverFoldDialog != null && !foldOverFoldDialog.isShowing()) {
                foldOverFoldDialog.showPopupWindow();
            }
        } else {
            PurchaseVipActivity.this.dismiss();
        }

    }

    private void initBuyDialogEnter(int position) {
        // The panel entry shows only when year cards are available, the discount duration is
        // positive and the plan selected in the list lasts 365 days.
        if (UserInfoManager.getInstance().isYearCardAvailable() && UserInfoManager.getInstance().getDiscountDuration() > 0 && getYearCard(currentRechargeBean)) {
            buy_vip_enter_view.setVisibility(View.VISIBLE);
        } else {
            buy_vip_enter_view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the first plan getLifetime accepts, or 0 if none does; for example,
     * days [30, 365, 36500] give 2.
     */
    private int initCurLiftPotion() {
        int curLifeTimePosition = 0;
        for (int i = 0; i < PurchaseVipitemsList.size(); i++) {
            if (getLifetime(PurchaseVipitemsList.get(i))) {
                curLifeTimePosition = i;
                break;
            }
        }
        return curLifeTimePosition;
    }

    /**
     * Puts the year-card plan into flagBean and its price on the panel, starts or resumes the
     * COUNT_DOUN_TIME countdown, then sets the panel's visibility.
     */
    private void initDialogShow(boolean isNeedChange) {
        // flagBean is only assigned on a match, so a reload without a 365-day plan keeps the old
        // value.
        for (int i = 0; i < PurchaseVipitemsList.size(); i++) {
            if (getYearCard(PurchaseVipitemsList.get(i))) {
                flagBean = PurchaseVipitemsList.get(i);
                tv_recharge_price_dialog.setText(flagBean.getPrice());
                break;
            }
        }
        if (flagBean == null) {
            return;
        }

        // End time in Unix seconds; 0 means none is stored.
        long timeH = PrefsUtil.getLong(PurchaseVipActivity.this, "COUNT_DOUN_TIME");
        if (timeH == 0 && UserInfoManager.getInstance().getDiscountDuration() > 0) {
            Random intCreater = new Random(10);
            timeH = System.currentTimeMillis() / 1000 + (UserInfoManager.getInstance().getDiscountDuration() - Long.valueOf(intCreater.nextInt(30)));
            PrefsUtil.putLong(PurchaseVipActivity.this, "COUNT_DOUN_TIME", timeH);
            handlerBuyVipTime(timeH);
        } else if (timeH > 1 && timeH > System.currentTimeMillis() / 1000) {
            handlerBuyVipTime(timeH);
        } else if (UserInfoManager.getInstance().getDiscountDuration() > 0) {
            PrefsUtil.putLong(PurchaseVipActivity.this, "COUNT_DOUN_TIME", 0);
            initDialogShow(true);
        }

        // The panel opens only on "normal_config_package" with isNeedChange true; in every other
        // case it is hidden.
        if (UserInfoManager.getInstance().isYearCardAvailable() && UserInfoManager.getInstance().getDiscountDuration() > 0 && isNeedChange && PayConfig.getConfigPackage().equals("normal_config_package")) {
            buy_vip_dialog_view.setVisibility(View.VISIBLE);
        } else {
            buy_vip_dialog_view.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the discount panel and the payment grids and wires the panel's buttons; it must run
     * before initPayModeAdapter, which uses pay_mode and pay_mode_dialog_recycle.
     */
    private void initNewView() {
        this.immeddiately_opened_btn = this.findViewById(R.id.immeddiately_opened_btn);
        this.hour_left_dialog = this.findViewById(R.id.hour_left_dialog);
        this.min_left_dialog = this.findViewById(R.id.min_left_dialog);
        this.sec_left_dialog = this.findViewById(R.id.sec_left_dialog);
        this.cost_symbol_dialog = this.findViewById(R.id.cost_symbol_dialog);
        this.tv_recharge_price_dialog = this.findViewById(R.id.tv_recharge_price_dialog);
        this.buy_vip_dialog_close = this.findViewById(R.id.buy_vip_dialog_close);
        this.buy_vip_enter_view = this.findViewById(R.id.buy_vip_enter_view);
        this.time_limit_tv = this.findViewById(R.id.time_limit_tv);
        this.name_preferntail_tv = this.findViewById(R.id.name_preferntail_tv);
        this.buy_vip_dialog_view = this.findViewById(R.id.buy_vip_dialog_view);
        this.pay_mode_dialog_recycle = this.findViewById(R.id.pay_mode_dialog_recycle);
        this.pay_mode = this.findViewById(R.id.pay_mode);

        // Title combines the device brand from Build.BRAND with a fixed suffix.
        name_preferntail_tv.setText(Build.BRAND + "专属优惠");
        buy_vip_dialog_close.setOnClickListener(this);
        buy_vip_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_vip_dialog_view.setVisibility(View.GONE);
            }
        });
        buy_vip_enter_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buy_vip_dialog_view.getVisibility() == View.GONE) {
                    buy_vip_dialog_view.setVisibility(View.VISIBLE);
                }
            }
        });
        immeddiately_opened_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until initDialogShow has found a year card. "DISCOUNT" is set
                // before the login check, so it stays set while the user is sent to log in.
                if (flagBean != null) {
                    curSelectType = "DISCOUNT";
                    if (!AccountHelper.isLogin()) {
                        Intent intent = new Intent(PurchaseVipActivity.this, LoginActivity.class);
                        PurchaseVipActivity.this.startActivity(intent);
                    } else {
                        if (adapter == null || presenter == null) {
                            ToastUtil.showToast(R.string.toast_net_not_good);
                            return;
                        }
                        submit();
                        buy_vip_dialog_view.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Two 2-column grids, one on the page and one in the discount panel; selections from both go
     * through initPayModeClick.
     */
    private void initPayModeAdapter() {
        newPayModeAdapter = new NewPayModeAdapter(R.layout.pay_mode_item);
        pay_mode.setAdapter(newPayModeAdapter);
        newPayModeAdapter.setOnPayModeSelectListener(payModeBean -> onPayModeItemClick(payModeBean));

        GridLayoutManager payModeLayoutManager = new GridLayoutManager(this, 2);
        pay_mode.setLayoutManager(payModeLayoutManager);

        newPayModeDialogAdapter = new NewPayModeDialogAdapter(R.layout.pay_mode_item_dialog);
        pay_mode_dialog_recycle.setAdapter(newPayModeDialogAdapter);
        newPayModeDialogAdapter.setOnPayModeDialogSelectListener(payModeBean -> onPayModeDialogItemClick(payModeBean));

        GridLayoutManager payModeDialogLayoutManager = new GridLayoutManager(this, 2);
        pay_mode_dialog_recycle.setLayoutManager(payModeDialogLayoutManager);
    }

    /**
     * Selects the tapped method in both adapters by matching id, clears the rest and records its
     * index; the dialog adapter's list must match the page adapter's index for index.
     */
    private void initPayModeClick(PayModeBean dataItem) {
        currentPayModeBean = dataItem;

        for (int i = 0; i < newPayModeAdapter.getData().size(); i++) {
            if (newPayModeAdapter.getData().get(i).getId() == dataItem.getId()) {
                newPayModeAdapter.getData().get(i).setSelected(true);
                newPayModeDialogAdapter.getData().get(i).setSelected(true);
                curPayModePosition = i;
            } else {
                newPayModeAdapter.getData().get(i).setSelected(false);
                newPayModeDialogAdapter.getData().get(i).setSelected(false);
            }
            newPayModeAdapter.notifyDataSetChanged();
            newPayModeDialogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives the panel's adapter the page adapter's list and marks its first entry selected.
     */
    private void initPayModeDialog() {
        newPayModeDialogAdapter.setNewData(newPayModeAdapter.getData());
        newPayModeDialogAdapter.getData().get(0).setSelected(true);
    }

    /**
     * Runs on every plan load, so a reload resets the payment choice to the first method.
     */
    private void initPayModeView() {
        newPayModeAdapter.setNewData(getPaymentItems());
        // Reads index 0, so getPaymentItems must produce at least one method.
        newPayModeAdapter.getData().get(0).setSelected(true);
        currentPayModeBean = newPayModeAdapter.getData().get(0);
        curPayModePosition = 0;
        initPayModeDialog();
    }

    private void initPurchaseVipAdapter() {
        adapter = new RechargeOptionAdapter(PurchaseVipActivity.this, PurchaseVipActivity.this);
        rvRecharge.setAdapter(adapter);
    }

    /**
     * Asks the presenter for plans, with onItemsLoaded as the callback. It is called at creation,
     * on benefits-plus expiry and after the fold dialog's open click.
     */
    private void initRequestData() {
        presenter.requestPurchaseVipItems(() -> onItemsLoaded());
    }

    /**
     * Checks the stored "wepay_result_code" on each resume. 0 means nothing is pending, 1 finishes
     * with the success result, and -1 reports the appid and partnerid from wxOrderInfo. Every
     * non-zero value is reset to 0 so it is handled once, and non-success values may offer a
     * retry.
     */
    private void initWepay() {
        int withResultCode = PreferenceManager.getDefaultSharedPreferences(this).getInt("wepay_result_code", 0);
        if (withResultCode != 0) {
            if (withResultCode == 1) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("wepay_result_code", 0).apply();
                setResult(1001001005);
                finish();
            } else {
                if (withResultCode == -1) {
                    JSONObject json = null;
                    try {
                        // A parse failure is only logged, and wxOrderInfo is cleared either way.
                        json = new JSONObject(wxOrderInfo);
                        EventTracker.onWxPayError(json.getString("appid"), json.getString("partnerid"), "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    wxOrderInfo = "";
                }
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("wepay_result_code", 0).apply();
                if (UserInfoManager.getInstance().shouldShowPayRetry()) {
                    new PayConfirmDialog(this, new PayConfirmDialog.RetryCallback() {
                        @Override
                        public void onRetry() {
                            submit();
                        }
                    }).show();
                }
            }
        }
    }

    /**
     * Unit "0" counts as expired at once; any other unit goes to ExpiryUtils.isExpired.
     */
    private boolean isExpire(String expireTime, String unit) {
        if (unit.equals("0")) {
            return true;
        } else {
            return ExpiryUtils.isExpired(expireTime, unit);
        }
    }

    /**
     * Sends params as JSON to PAYMENT_INFO with the user's token. For Alipay the data must be a
     * JSON object holding "body"; for WeChat the raw data string is kept. A JSON error is only
     * logged, so no payment starts and nothing is shown.
     */
    private void payConsume(Map<String, Object> params) {
        String json = JsonUtils.toJson(params);
        NetWork.requestWithToken(NetWork.PAYMENT_INFO, json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                try {
                    if (currentPayModeBean.getType() == 1) {
                        JSONObject json = new JSONObject(result.getData());
                        aliOrderInfo = json.getString("body");
                        payWithAli();
                    } else {
                        wxOrderInfo = result.getData();
                        payWithWX();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Exception e) {
                // A failure whose message is "401" logs the user out; other failures pass
                // silently.
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountHelper.logout(null);
                }
            }
        });
    }

    /**
     * Copies the plan chosen by curSelectType into payItem, then sends a WeChat PayReq built from
     * wxOrderInfo.
     */
    private void payWithWX() {
        if (curSelectType.equals("NORMAL")) {
            payItem = new PurchaseVipItem(currentRechargeBean.getUnitSymbol(), currentRechargeBean.getId(), currentRechargeBean.getName(), currentRechargeBean.getPrice(), productionType);
        } else if (curSelectType.equals("DISCOUNT")) {
            payItem = new PurchaseVipItem(flagBean.getUnitSymbol(), flagBean.getId(), flagBean.getName(), flagBean.getPrice(), productionType);
        }
        try {
            JSONObject json = new JSONObject(wxOrderInfo);
            // The app id comes from the server response; the API is created and registered with it
            // before each payment.
            WeChatConfig.setAppId(json.getString("appid"));
            api = WXAPIFactory.createWXAPI(MainApplication.getInstance().getBaseContext(), WeChatConfig.getAppId(), true);
            // 将该app注册到微信
            api.registerApp(WeChatConfig.getAppId());

            // If WeChat is not installed, only a toast shows and no request is sent.
            if (api.isWXAppInstalled()) {
                PayReq request = new PayReq();
                if (wxOrderInfo == null) {
                    ToastUtil.showToast(R.string.payment_wepay_error);
                    return;
                }
                request.appId = WeChatConfig.getAppId();
                request.partnerId = json.getString("partnerid");
                request.prepayId = json.getString("prepayid");
                request.nonceStr = json.getString("noncestr");
                request.timeStamp = json.getString("timestamp");
                request.packageValue = json.getString("package");
                request.sign = json.getString("sign");
                // extData carries payItem as JSON together with the request.
                request.extData = JsonUtils.toJson(payItem);
                // Sent through WeChatConfig.getApi() rather than the local api field.
                WeChatConfig.getApi().sendReq(request);
                return;
            } else {
                ToastUtil.showToast(R.string.wechat_is_not_installed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * authV2 blocks while Alipay runs, so it is called inside a task on TaskExecutor; the result
     * map returns to mHandler as an SDK_PAY_FLAG message.
     */
    private void payWithAli() {
        TaskStatus payTask = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                Map<String, String> result = new AuthTask(PurchaseVipActivity.this).authV2(aliOrderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        TaskExecutor.getInstance().execute(payTask);
    }

    /**
     * Shared entry for buying and retrying; the plan is chosen by curSelectType at the moment of
     * the call.
     */
    private void submit() {
        getPayInfo();
    }

    /**
     * 36500 days or more counts as lifetime; for example, 36500 does and 3650 does not.
     */
    public boolean getLifetime(PurchaseVipItem item) {
        return item.getDays() >= 36500;
    }

    /**
     * Returns the presenter's item at the adapter's selected position, or null before the adapter
     * or presenter exists.
     */
    public PurchaseVipItem getPurchaseVipItem() {
        if (adapter == null) {
            return null;
        }

        if (presenter == null) {
            return null;
        }

        int pos = adapter.getSelectedPosition();
        return presenter.getItemAt(pos);
    }

    /**
     * Matches exactly 365 days, so a 366-day plan is not treated as the year card.
     */
    public boolean getYearCard(PurchaseVipItem item) {
        return item.getDays() == 365;
    }

    /**
     * Binds the header, the benefit grid, the testimonials and the plan list; tvPayNow and
     * tvDiscountDesc must be bound here before the button text or a countdown is set.
     */
    public void initView() {
        tvUserID = findViewById(R.id.tv_vip_Id);
        tvUserName = findViewById(R.id.tv_vip_name);
        tvExpireDate = findViewById(R.id.tv_vip_expire_date);
        tvPayNow = findViewById(R.id.tv_purchase_now);
        tvDiscountDesc = findViewById(R.id.tv_discount_description);

        tvPayNow.setOnClickListener(this);
        // Filled here and again by updateUserInfo, which also covers the logged-out case.
        tvUserID.setText(String.format(ResourceText.getString(R.string.mine_user_info_id), AccountHelper.getUserId()));
        tvUserName.setText(String.format(ResourceText.getString(R.string.mine_user_info_name), AccountHelper.getUserName()));

        rvIntroduce = findViewById(R.id.rv_introduce);
        StaggeredGridLayoutManager introduceLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        rvIntroduce.setLayoutManager(introduceLayoutManager);
        rvIntroduce.setNestedScrollingEnabled(false);
        introduceAdapter = new BenefitIntroAdapter(PurchaseVipActivity.this);
        introduceAdapter.setItems(introduceItems);
        rvIntroduce.setAdapter(introduceAdapter);
        rvIntroduce.setNestedScrollingEnabled(false);        //禁止滑动
        rvIntroduce.addItemDecoration(new GridSpaceDecoration(4, 20));

        rvSay = findViewById(R.id.rv_say);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvSay.setLayoutManager(layoutManager);
        rvSay.setNestedScrollingEnabled(false);        //禁止滑动
        sayAdapter = new UserSayAdapter(PurchaseVipActivity.this);
        sayAdapter.setItems(sayItems);
        rvSay.setAdapter(sayAdapter);

        rvRecharge = findViewById(R.id.rv_vip_option);
        LinearLayoutManager rechargeLayoutManager = new LinearLayoutManager(this);
        // Horizontal, so plans scroll sideways; the adapter is attached later by
        // initPurchaseVipAdapter.
        rechargeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRecharge.setLayoutManager(rechargeLayoutManager);
        updateUserInfo();
    }

    @Override
    public void onBackPressed() {
        initBackOperation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_purchase_now:
                if (adapter == null) {
                    ToastUtil.showToast(R.string.toast_net_not_good);
                    return;
                }

                // Logged-out users are sent to LoginActivity and nothing is charged; otherwise
                // "NORMAL" makes the list selection the plan paid for.
                if (!AccountHelper.isLogin()) {
                    Intent intent = new Intent(PurchaseVipActivity.this, LoginActivity.class);
                    PurchaseVipActivity.this.startActivity(intent);
                } else {
                    curSelectType = "NORMAL";
                    submit();
                    EventTracker.trackEvent("2010004", "会员页点击立即购买");
                }
                break;
            case R.id.iv_back:
                initBackOperation();
                break;
        }
    }

    @Override
    public void onClickItem(int position) {
        PurchaseVipItem item = adapter.getItem(position);
        EventTracker.trackEvent("2010003", "点击套餐次数");
        if (!item.isChecked) {
            adapter.setSelectedPosition(position);
            setPurchaseButtonText(item.getUnitSymbol() + item.getPrice(), item.getDiscountDesc());
        }
        currentRechargeBean = adapter.getItem(position);
        initBuyDialogEnter(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_vip);

        presenter = new PurchaseVipPresenter();

        initView();
        initNewView();
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        initPurchaseVipAdapter();
        initPayModeAdapter();
        initRequestData();

        // The user info refresh runs alongside the plan load, and onResume repeats it.
        presenter.requestUserInfo(() -> updateUserInfo());

        foldOverFoldDialog = new FoldOverFoldDialog(PurchaseVipActivity.this, 1);
        foldOverFoldDialog.setAlertOnClick(new FoldOverFoldDialog.FoldListener() {
            @Override
            public void onOpenClick() {
                PayConfig.setConfigPackage("config_package_three");
                PayConfig.markFoldShown();
                initRequestData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.requestUserInfo(() -> updateUserInfo());
        initWepay();
    }

    /**
     * Puts the price into the format string and shrinks the character at index 7 to 66% size. The
     * offsets are fixed, so the formatted text must be at least 8 characters long.
     */
    public void setPurchaseButtonText(String price, String unit) {
        String formatText = String.format(ResourceText.getString(R.string.purchase_pay_now_format), price);
        SpannableString msp = new SpannableString(formatText);
        msp.setSpan(new RelativeSizeSpan(0.66f), 7, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPayNow.setText(msp);
    }

    /**
     * Refreshes the header from AccountHelper; it runs at setup, after each user info request and
     * on every resume.
     */
    public void updateUserInfo() {
        if (AccountHelper.isLogin()) {
            tvUserID.setText(String.format(ResourceText.getString(R.string.mine_user_info_id), AccountHelper.getUserId()));
            tvUserName.setText(String.format(ResourceText.getString(R.string.mine_user_info_name), AccountHelper.getUserName()));
            tvUserID.setVisibility(View.VISIBLE);
        } else {
            tvUserName.setText("未登录");
            tvUserID.setVisibility(View.INVISIBLE);
        }

        // Looked up on each call because nothing else binds it.
        ivVipIcon = findViewById(R.id.iv_no_vip_icon);

        if (AccountHelper.isVip() && AccountHelper.isLogin()) {
            tvExpireDate.setVisibility(View.VISIBLE);
            // The due time is in milliseconds, so it is divided by 1000 before now is subtracted;
            // the threshold equals 50 × 365 × 86400 seconds.
            long time = (AccountHelper.getVipDueTime() / 1000) - System.currentTimeMillis() / 1000;
            if (time > 1576800000) { //时间：50年后到期
                tvExpireDate.setText(String.format(ResourceText.getString(R.string.vip_expiration_recharged), ResourceText.getString(R.string.forever_vip)));
            } else {
                tvExpireDate.setText(String.format(ResourceText.getString(R.string.vip_expiration_recharged), AccountHelper.getVipExpireDate()));
            }
            ivVipIcon.setBackgroundResource(R.drawable.mine_vip);
            if (vipDiscountDialog != null && vipDiscountDialog.isShowing()) {
                vipDiscountDialog.dismiss();
            }
        } else {
            tvExpireDate.setText(ResourceText.getString(R.string.purchase_not_vip));
        }

        // Final visibility depends only on login and overrides the VISIBLE set in the VIP branch.
        tvExpireDate.setVisibility(AccountHelper.isLogin() ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on the Timer thread each second: it posts a tick, then decrements. When 1 or less
     * remains it posts expiry and cancels. For example, with 3 left the ticks show 3, 2, 1, and
     * expiry follows the last one.
     */
    public class BenefitsPlusCountdownTask extends TimerTask {
        @Override
        public void run() {
            benefitsPlusHandler.sendEmptyMessage(3);
            if (benefitsPlusTime > 1) {
                benefitsPlusTime--;
            } else {
                benefitsPlusHandler.sendEmptyMessage(4);
                this.cancel();
            }
        }
    }

    /**
     * Same tick-then-decrement scheme for the year-card countdown: what 1 is a tick, and what 2 is
     * sent once with the cancel.
     */
    public class BuyVipCountdownTask extends TimerTask {
        @Override
        public void run() {
            buyVipHandler.sendEmptyMessage(1);
            if (timeDown > 1) {
                timeDown--;
            } else {
                buyVipHandler.sendEmptyMessage(2);
                this.cancel();
            }
        }
    }
}
