/*
 * Shows the pay-ahead page: a looping promo video in a rounded SurfaceView sized to the video's
 * aspect ratio. It also holds purchase, free-ad and close controls whose visibility follows the
 * user's VIP mode and the current pay config package. onCreate wires the controls, sizes the view
 * and prepares the MediaPlayer; the surface callback then attaches it, releases it when the
 * surface goes and rebuilds it when the surface returns. Both purchase buttons open
 * PayAheadRechargeActivity for a result, and this page finishes on RESULT_OK. Closing, going back
 * outside MODE_VIP_AND_AD, or being VIP on resume leads to MainActivity.
 */
package com.mivivel.business.payAhead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.MineProtocalActivity;
import com.mivivel.net.NetWork;

import core.app.util.DisplayUtil;
import app.common.base.util.ScreenUtil;
import support.app.feature.config.PayConfig;
import app.core.common.account.AccountHelper;
import core.app.business.account.AccountManager;
import app.core.user.UserInfoManager;
import app.core.user.UserInfoManager.VipMode;
import app.dialog.FoldOverFoldDialog;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;
import app.core.util.ChannelUtil;
import app.core.util.FileUtil;
import app.core.util.PrefsUtil;
import app.core.resource.ResourceText;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

public class PayAheadActivity extends BaseActivity {
    /**
     * Request code for PayAheadRechargeActivity, matched in onActivityResult.
     */
    private static final int CODE_FOR_RECHARGE = 1;
    /**
     * Stays MODE_FREE until initFreeLayout reads the real mode; onCloseClick and onBackPressed
     * branch on it.
     */
    private VipMode appMode = VipMode.MODE_FREE;

    private RelativeLayout relativeLayout;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private GifImageView startBtn;
    private ImageButton ib_start_preferential;
    private FoldOverFoldDialog foldOverFoldDialog;
    private TextView freeADButton;
    private ImageView closeButton;
    private TextView tvFree;
    /**
     * Absolute path of the video.mp4 asset, used for both the size metadata and the player's data
     * source.
     */
    private String videoFile;

    private void onCloseClick(View view) {
        // Marks the page as shown and sets open type "close_open" before leaving for MainActivity;
        // the event is tracked only in MODE_FREE.
        AccountManager.getInstance().markPayAheadShown();
        if(appMode == VipMode.MODE_FREE){
            EventTracker.trackEvent("2002005", "首页点击放弃领取按钮");
        }
        PayConfig.setOpenType("close_open");
        toMainActivity();
    }

    private void onFreeAdButtonClick(View view) {
        toADActivityForFirstTime();
    }

    private void onFreeExperienceClick(View view){
        startActivity(new Intent(this,FreeExperienceActivity.class));
    }

    private void initFreeLayout () {
        try {
            appMode = UserInfoManager.getInstance().getVipMode();

            closeButton = findViewById(R.id.iv_close_ahead_page);
            freeADButton = findViewById(R.id.iv_free_ad_button);
            // MODE_ONLY_VIP shows close and hides free-ad; MODE_VIP_AND_AD only hides free-ad,
            // leaving close at its layout visibility and not recording the page as shown; other
            // modes show both.
            switch (appMode) {
                case MODE_ONLY_VIP:
                    closeButton.setVisibility(View.VISIBLE);
                    freeADButton.setVisibility(View.GONE);
                    PrefsUtil.recordPayAheadShown();
                    break;
                case MODE_VIP_AND_AD:
                    freeADButton.setVisibility(View.GONE);
                    break;
                default:
                    closeButton.setVisibility(View.VISIBLE);
                    freeADButton.setVisibility(View.VISIBLE);
                    PrefsUtil.recordPayAheadShown();
                    break;
            }
            closeButton.setOnClickListener(v -> onCloseClick(v));
            freeADButton.setOnClickListener(v -> onFreeAdButtonClick(v));
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ahead_new);
        initFreeLayout();
        surfaceView = findViewById(R.id.sv_video);
        surfaceView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                // Rounded corners with radius 8 px, from the view's origin over its visible width
                // and height.
                outline.setRoundRect(new Rect(0,0,rect.width(),rect.height()),8);
            }
        });
        surfaceView.setScaleX(0.988f);
        surfaceView.setScaleY(1.058f);
        surfaceView.setClipToOutline(true);

        // Only on the huawei and oppo channels is the free-experience label looked up; it is
        // hidden there, and elsewhere tvFree stays null.
        if (ChannelUtil.getChannel().equals("huawei") || ChannelUtil.getChannel().equals("oppo")) {
            tvFree = findViewById(R.id.tv_free_experience);
            tvFree.setVisibility(View.GONE);
            tvFree.setOnClickListener(view -> onFreeExperienceClick(view));
        }

        startBtn = findViewById(R.id.ib_start);
        ib_start_preferential = findViewById(R.id.ib_start_preferential);

        startBtn.setOnClickListener(v -> onStartButtonClick(v));
        ib_start_preferential.setOnClickListener(v -> onPreferentialButtonClick(v));

        // Must be set before initPlayer, which uses it as the data source.
        videoFile = FileUtil.getAssetFile(this, "video.mp4").getAbsolutePath();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoFile);
        int videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Height keeps the video's aspect ratio at full screen width; e.g. a 720x1280 video on a
        // 1080 px wide screen gives scale 720/1080 ≈ 0.667 and height 1280/0.667 ≈ 1920 px.
        float screenScale = (float) videoWidth / ScreenUtil.getScreenWidth();
        float scaledHeight = videoHeight / screenScale;
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)scaledHeight);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoParams.bottomMargin = DisplayUtil.dp2px(100);
        surfaceView.setLayoutParams(videoParams);

        // The player is prepared first, so surfaceCreated only has to attach the display.
        initPlayer();
        initSurfaceView();

        foldOverFoldDialog = new FoldOverFoldDialog(this,7);
        foldOverFoldDialog.setAlertOnClick(new FoldOverFoldDialog.FoldListener() {
            @Override
            public void onOpenClick () {
                PayConfig.markFoldShown();
                // Opening the dialog switches to config_package_two and shows the preferential
                // button at once; onResume reads the same package later.
                PayConfig.setConfigPackage("config_package_two");
                ib_start_preferential.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.privacy_policy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreement(R.string.privacy_protocol_url,R.string.privacy_protocol,PayAheadActivity.this);
            }
        });
    }

    private void initPlayer () {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion loops the video.
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false lets MediaPlayer go on to call the completion listener, which
                // restarts playback.
                return false;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
        try {
            mediaPlayer.setDataSource(videoFile);
            // prepare() blocks until the player is ready, so the video is ready by the end of
            // onCreate; a failure is only logged.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSurfaceView () {
        surfaceView.setZOrderOnTop(false);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                // Null after surfaceDestroyed released it, e.g. when returning from another
                // screen, so the player is rebuilt before the display is attached.
                if (mediaPlayer == null) {
                    initPlayer();
                }
                mediaPlayer.setDisplay(holder);
            }
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player is released together with the surface and rebuilt in surfaceCreated.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
    }

    private void onStartButtonClick(View view) {
        EventTracker.trackEvent("2002006", "付费按钮");
        PayConfig.setOpenType("start_open");
        // The result comes back in onActivityResult, where RESULT_OK finishes this page.
        startActivityForResult(new Intent(this, PayAheadRechargeActivity.class), CODE_FOR_RECHARGE);
    }

    private void onPreferentialButtonClick(View view) {
        EventTracker.trackEvent("2002006", "付费按钮");
        PayConfig.setOpenType("start_open");
        startActivityForResult(new Intent(this, PayAheadRechargeActivity.class), CODE_FOR_RECHARGE);
    }

    private void showAgreement(int urlStringId, int titleStringId, Context context){
        Intent intent = new Intent(context, MineProtocalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", ResourceText.getString(urlStringId));
        bundle.putString("title", ResourceText.getString(titleStringId));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void toADActivityForFirstTime(){
        // An APN type of 0 gets the network-error toast and leaves this page open; otherwise the
        // ad page opens with free set to true and this page finishes.
        if(NetWork.getAPNType() == 0){
            ToastUtil.showToast(ResourceText.getString(R.string.voice_effects_toast_net_error));
            return;
        }
        Intent intent = new Intent(this,DailyFreeAdActivity.class);
        intent.putExtra("des","首页免费领会员");
        intent.putExtra("pos","3002");
        intent.putExtra("free",true);
        startActivity(intent);
        finish();
    }

    private void toMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings back an existing MainActivity in the task and clears the activities
        // above it; this page then finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only for the recharge request with RESULT_OK, which PayAheadRechargeActivity
        // sets once the user is VIP.
        if (requestCode == CODE_FOR_RECHARGE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Outside MODE_VIP_AND_AD, back acts like close but leaves the open type unchanged;
        // super.onBackPressed runs in every mode.
        if(appMode != VipMode.MODE_VIP_AND_AD){
            AccountManager.getInstance().markPayAheadShown();
            if(appMode == VipMode.MODE_FREE){
                EventTracker.trackEvent("2002005", "首页点击放弃领取按钮");
            }
            toMainActivity();
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With promo eligibility, the normal package shows startBtn and package three shows the
        // preferential button. Package two shows the fold dialog while it is pending, otherwise
        // the preferential button. Any other case shows startBtn.
        if (PayConfig.getConfigPackage().equals("normal_config_package") && UserInfoManager.isPromoEligible()) {
            startBtn.setVisibility(View.VISIBLE);
            ib_start_preferential.setVisibility(View.GONE);
        } else if (PayConfig.getConfigPackage().equals("config_package_two") && UserInfoManager.isPromoEligible()) {
            startBtn.setVisibility(View.GONE);
            if (PayConfig.isFoldPending()) {
                // Shown only when not already showing, so repeated resumes do not open it twice.
                if (foldOverFoldDialog != null && !foldOverFoldDialog.isShowing()) {
                    foldOverFoldDialog.showPopupWindow();
                }
            } else {
                ib_start_preferential.setVisibility(View.VISIBLE);
            }
        } else if (PayConfig.getConfigPackage().equals("config_package_three") && UserInfoManager.isPromoEligible()) {
            startBtn.setVisibility(View.GONE);
            ib_start_preferential.setVisibility(View.VISIBLE);
        } else {
            startBtn.setVisibility(View.VISIBLE);
            ib_start_preferential.setVisibility(View.GONE);
        }

        // Checked after the buttons are set, so a VIP user coming back here goes straight to
        // MainActivity.
        if (AccountHelper.isVip()) {
            toMainActivity();
        }
    }
}
