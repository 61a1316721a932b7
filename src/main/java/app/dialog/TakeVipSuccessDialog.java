/*
 * Dialog with a close icon that can also show an express interaction ad from the ad SDK inside a
 * frame container. The constructor already starts an ad load. onCreate sets the layout, then
 * either renders an ad that arrived earlier or starts another load. A successful load keeps the
 * first ad and binds its listeners, and a successful render adds the ad view to adContainer. A
 * load error clears and hides the container.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jyvoice.elite.R;

import app.core.resource.ResourceText;
import app.core.service.ad.AdSdkManager;
import app.base.BaseDialog;

import java.util.List;

public class TakeVipSuccessDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "TakeVipSuccessDialog";

    public ImageView closeBtn;
    public FrameLayout adContainer;
    public TTAdNative adNative;
    /**
     * Holds the first ad from the latest successful load. Both onCreate and the load callback
     * check it to decide whether to render.
     */
    public TTNativeExpressAd expressAd;


    public TakeVipSuccessDialog(@NonNull Activity context) {
        super(context);
        inflateAdContainer(context);
    }

    /**
     * Every callback only logs except onRenderSuccess, which adds the rendered view to
     * adContainer. The ad therefore appears only after render() is called and succeeds.
     */
    public final void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                Log.i(TAG, "广告被点击");
            }

            @Override
            public void onAdShow(View view, int i) {
                Log.e(TAG, "广告展示");
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.e(TAG, "渲染失败");
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Log.e(TAG, "渲染成功");
                adContainer.addView(view);
            }

            @Override
            public void onAdDismiss() {
                Log.e(TAG, "广告关闭");
            }
        });
    }

    public final void loadAd() {
        adNative = AdSdkManager.getInstance().createAdNative(getContext());
        // The slot asks for an express view of 290 by 140 and images of 640 by 320, and allows
        // deep links. The code id is read from a string resource.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ResourceText.getString(R.string.ttad_insert_screen_anchor))
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(290, 140)
                .setImageAcceptedSize(640, 320)
                .build();
        Log.d(TAG, "adSlot==" + adSlot);
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {


            // GONE removes the empty frame from the layout, so it takes no space.
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "加载广告出错!" + code + "    " + message);
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }


            @Override
            @MainThread
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e(TAG, "加载广告");
                // A null or empty result leaves expressAd and the container untouched.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                // Only the first ad is used. Rendered here when the dialog is already showing and no
                // earlier ad was; otherwise onCreate renders it.
                boolean renderNow = isShowing() && expressAd == null;
                expressAd = ads.get(0);
                bindAdListener(expressAd);
                if (renderNow)
                    expressAd.render();
            }
        });
    }

    /**
     * Inflates the layout into a detached view only so adContainer exists before onCreate.
     * onCreate later replaces it with the container from the real content view.
     */
    public final void inflateAdContainer(Activity activity) {
        View dialogView = View.inflate(activity, R.layout.dialog_take_vip_success, null);
        adContainer = dialogView.findViewById(R.id.fl_insert_ttad);
        loadAd();
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is registered with this listener, so this is the sole check.
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_take_vip_success);
        closeBtn = findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(this);

        adContainer = findViewById(R.id.fl_insert_ttad);
        // An ad that loaded after the constructor's request is rendered now, and onRenderSuccess
        // adds it to the container found just above.
        if (expressAd != null)
            expressAd.render();
        else {
            loadAd();
            // the ad loads asynchronously, so it may still be missing here
            if (expressAd != null)
                expressAd.render();
        }
    }
}
