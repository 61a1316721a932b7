/*
 * Prompts a user to get VIP by purchasing or by watching ads, in steps tracked by the static step
 * field. onCreate sizes the window full-width to the content height, decides whether free (ad)
 * mode applies, and lays out either the step-1 purchase prompt or the step-2/3 ad prompt. Clicks
 * then lead to goToPurchase, which opens the purchase screen, or to tryPurchase, which hands the
 * activity to the ActionListener when a network is available.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.payAhead.FreeExperienceActivity;
import com.mivivel.net.NetWork;

import app.base.BaseDialog;
import app.core.user.UserInfoManager;
import app.core.resource.ResourceText;
import app.core.util.ChannelUtil;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;

public class VipDialog extends BaseDialog implements View.OnClickListener {

    public TextView button2;
    public TextView stepText;
    public TextView button1Text;
    public RelativeLayout button1Layout;
    public ImageView closeButton;
    public ActionListener listener;
    /**
     * Static, so the value is shared by every VipDialog and read by the next one created. Closing
     * the dialog resets it to 1, and so does opening in non-free mode.
     */
    public static int step = 1;
    public String eventId;
    public String eventParam;
    public boolean freeMode = true;
    public Activity activity;
    public TextView freeExitView;

    public VipDialog(@NonNull Activity context, String eventId, String eventParam) {
        super(context);
        activity = context;
        this.eventId = eventId;
        this.eventParam = eventParam;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Logs the given event before showing; the dialog's own eventId and eventParam stay unchanged.
     */
    public void showAndLog(String eventId, String eventParam) {
        EventTracker.trackEvent(eventId, eventParam);
        this.show();
    }

    /**
     * 有网络时记录事件并回调观看广告，否则提示网络错误
     */
    public final void tryPurchase() {
        // An APN type of zero is treated as no network. Then only an error toast appears and the
        // dialog stays open.
        if (NetWork.getAPNType() != 0) {
            // Records the current step along with the ad event.
            EventTracker.track("1001005", "用户观看领会员广告", String.valueOf(step));
            listener.onAction(activity);
            dismiss();
        } else {
            ToastUtil.showToast(R.string.voice_effects_toast_net_error);
        }
    }

    /**
     * 通知用户去购买
     */
    public final void goToPurchase() {
        dismiss();
        // eventId must be non-null here, since equals is called on it.
        if(eventId.equals("2002005")){
            EventTracker.trackEvent("2002007", "点击半价开会员按钮");
        }
        // The intent is built with the application instance but started through the dialog's own
        // context.
        Intent intent = new Intent(MainApplication.getInstance(), PurchaseVipActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, no button reacts, including close.
        if (listener == null) return;
        switch (id) {
            case R.id.rl_dialog_button1:
                // At step 1 the first button goes to purchase, and at steps 2 and 3 it goes to the
                // ad. Any other step does nothing.
                if (step <= 3) {
                    if (step == 1) {//点击开会员按钮，引导开通
                        goToPurchase();
                    } else {//点击观看广告按钮，引导看广告
                        tryPurchase();
                    }
                }
                break;
            case R.id.iv_close:
                // Resets the shared step so the next dialog opens at the purchase prompt, then
                // logs the dialog's own event.
                step = 1;
                EventTracker.trackEvent(eventId, eventParam);
                dismiss();
                break;
            case R.id.tv_dialog_button2:
                // The second button does the opposite of the first: it goes to the ad at step 1
                // and to purchase otherwise.
                if (step == 1) {//看广告或者开通vip
                    tryPurchase();
                } else {
                    goToPurchase();
                }
                break;
            case R.id.tv_free_exit:
                getContext().startActivity(new Intent(MainApplication.getInstance(), FreeExperienceActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_free_vip);

        final Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The content height is known only after layout, so it is read in a posted runnable and
        // then applied to the window.
        this.findViewById(R.id.rl_dialog).post(new Runnable() {
            @Override
            public void run() {
                params.height = VipDialog.this.findViewById(R.id.rl_dialog).getHeight();
                window.setAttributes(params);
            }
        });

        // Free mode covers both MODE_FREE and MODE_FREE_VIP_AND_AD.
        freeMode = UserInfoManager.getInstance().getVipMode() == UserInfoManager.VipMode.MODE_FREE || UserInfoManager.getInstance().getVipMode() == UserInfoManager.VipMode.MODE_FREE_VIP_AND_AD;
        setCancelable(false);
        closeButton = findViewById(R.id.iv_close);
        button1Layout = findViewById(R.id.rl_dialog_button1);
        button2 = findViewById(R.id.tv_dialog_button2);
        stepText = findViewById(R.id.tv_step_text);
        button1Text = findViewById(R.id.tv_button1_show_text);
        freeExitView = findViewById(R.id.tv_free_exit);
        freeExitView.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        button1Layout.setOnClickListener(this);
        button2.setOnClickListener(this);
        // Without free mode there is no ad path, so the second button is hidden and the shared
        // step is forced back to 1.
        if (!freeMode) {//非免费模式下隐藏第二个按钮，并重置步骤
            button2.setVisibility(View.GONE);
            step = 1;
        }

        //华为和OPPO渠道显示免费体验入口
        if(ChannelUtil.getChannel().equals("huawei") || ChannelUtil.getChannel().equals("oppo")){
            // Only the huawei and oppo channels make the free-experience entry visible; on other
            // channels its visibility comes from the layout.
            freeExitView.setVisibility(View.VISIBLE);
        }

        // Step 1 shows the purchase prompt. Steps 2 and 3 show the ad prompt with step minus 1
        // formatted into the text, so step 3 shows 2. Other step values leave the layout defaults.
        if (step == 1) {//开通会员提示界面
            stepText.setVisibility(View.GONE);
            stepText.setText("");
            button1Text.setText(getContext().getString(R.string.dialog_need_vip_to_unlock));
            button2.setBackgroundResource(R.drawable.bg_dialog_need_vip_ad_button);
            button2.setText(getContext().getString(R.string.dialog_daily_button2_text));
        } else if (step == 2 || step == 3) {//观看广告提示界面
            stepText.setVisibility(View.VISIBLE);
            stepText.setText(String.format(ResourceText.getString(R.string.dialog_need_vip_to_get), step - 1));
            button1Text.setText(getContext().getString(R.string.dialog_need_vip_goon));
            stepText.setTextColor(Color.parseColor("#2D2A2D"));
            button1Text.setTextColor(Color.parseColor("#2D2A2D"));
            button1Layout.setBackgroundResource(R.drawable.bg_dialog_need_vip_ad_button);
            button2.setBackgroundResource(R.drawable.bg_dialog_need_vip_button);
            button2.setTextColor(getContext().getResources().getColor(R.color.dialogBtnFont));
            button2.setText(getContext().getString(R.string.dialog_need_vip_to_unlock));
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onAction(Activity activity);
    }
}
