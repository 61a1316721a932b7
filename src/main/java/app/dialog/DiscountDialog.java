/*
 * Shows a limited-time VIP discount offer with a live hours:minutes:seconds countdown and buttons
 * to buy, claim free VIP or close. onCreate fixes a deadline and stores it in preferences for the
 * current app version, so reopening the dialog continues the same countdown. startTimer then ticks
 * once a second into updateCountdown and dismisses when time runs out. dismiss cancels the timer
 * so no ticks reach a closed dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jyvoice.elite.R;

import app.base.BaseDialog;
import app.core.user.UserInfoManager;
import app.core.util.ChannelUtil;
import app.util.ExpiryUtils;
import app.core.util.PrefsUtil;
import app.core.resource.ResourceText;

/**
 * Description: 限时会员折扣弹窗
 */
public class DiscountDialog extends BaseDialog implements View.OnClickListener {

    public CountDownTimer timer;

    public TextView countdownText;

    public ImageButton buyNowButton;
    public ImageButton freeVipButton;
    public ImageView closeButton;

    public DiscountListener listener;
    public String startTime;
    public String expireTime;



    /**
     * Splits milliseconds into zero-padded parts. For example, 3,725,000 ms gives 1 hour
     * (remainder 125,000), 2 minutes (remainder 5,000) and 5 seconds, shown as 01, 02 and 05.
     * Hours are not capped at 24, so a long remaining time can show as 30.
     */
    public final void updateCountdown(long leftTime) {
        long hour = leftTime / (1000 * 3600);
        leftTime = leftTime - hour * (1000 * 3600);
        long minute = leftTime / (1000 * 60);
        leftTime = leftTime - minute * (1000 * 60);
        long second = leftTime / (1000);
        // The formatted resource string is parsed as HTML, so markup in it can style the
        // countdown.
        countdownText.setText(Html.fromHtml(String.format(ResourceText.getFormattedString(R.string.dialog_limit_time_discount,
                hour >= 10 ? String.valueOf(hour) : "0" + hour,
                minute >= 10 ? String.valueOf(minute) : "0" + minute,
                second >= 10 ? String.valueOf(second) : "0" + second))));
    }

    @Override
    public void dismiss() {
        // The timer is null if dismiss runs before startTimer has been called.
        if (timer != null) timer.cancel();
        super.dismiss();
    }

    public final void startTimer() {
        // Counts down the time remaining between startTime and expireTime, ticking every 1000 ms.
        timer = new CountDownTimer(ExpiryUtils.remainingMillis(startTime, expireTime), 1000) {
            @Override
            public void onTick(long leftTime) {
                updateCountdown(leftTime);
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        }.start();
    }

    public interface DiscountListener {
        void onFreeVip();

        void onBuyNow();
    }

    protected DiscountDialog() {
        super(null);
    }

    @Override
    public void onClick(View view) {
        // The buy and free-VIP buttons only notify the listener and leave the dialog open. Without
        // a listener, even the close button does nothing.
        if(view==null || listener==null)
            return;
        switch (view.getId()){
            case R.id.ib_free_vip:
                listener.onFreeVip();
                break;
            case R.id.ib_buy_now:
                listener.onBuyNow();
                break;
            case R.id.iv_dialog_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_discount);
        setCancelable(false);
        buyNowButton = findViewById(R.id.ib_buy_now);
        freeVipButton = findViewById(R.id.ib_free_vip);
        closeButton = findViewById(R.id.iv_dialog_close);
        buyNowButton.setOnClickListener(this::onClick);
        freeVipButton.setOnClickListener(this::onClick);
        closeButton.setOnClickListener(this::onClick);
        // The free-VIP button is hidden for users who are not VIP.
        if (!UserInfoManager.getInstance().isVip()) freeVipButton.setVisibility(View.GONE);

        countdownText = findViewById(R.id.tv_vip_discount_countdown);

        startTime = ExpiryUtils.getCurrentTime();
        // Both values live in the "expireTime" preference group, where "0" means no deadline was
        // saved.
        expireTime = PrefsUtil.getString("expireTime", "expireTimeKey", "0");
        String savedVersion = PrefsUtil.getString("expireTime", "expireVersionKey", "0");
        // A new deadline is computed when none is stored or the app version has changed since it
        // was saved, so an upgrade restarts the offer. Otherwise the stored deadline is reused.
        if (expireTime.equals("0") || !savedVersion.equals(ChannelUtil.getVersionName())) {
            expireTime = ExpiryUtils.expireTime(startTime, UserInfoManager.getInstance().getUserId(), 11);
            PrefsUtil.putString("expireTime", "expireTimeKey", expireTime);
            PrefsUtil.putString("expireTime", "expireVersionKey", ChannelUtil.getVersionName());
        }


        // Must run after startTime and expireTime are set, because the timer length comes from
        // them.
        startTimer();
    }

    public void setListener(DiscountListener listener) {
        this.listener = listener;
    }
}
