/*
 * A floating control panel for recording, playing back and browsing voices, shown in a window that
 * is positioned through WindowManager. initView inflates one layout, keeps references to its views
 * and routes every button to onClick. onClick swaps which of the record, stop-record, play and
 * stop-play layouts are visible and then tells the OperationListener what happened. Touches on the
 * root drag the window by the distance moved since the previous event, so layoutParams must be
 * assigned before the first drag. A paging callback pulls further pages from pageData into adapter
 * and recyclerView, which this class reads but never assigns.
 */
package com.mivivel.business.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.widget.button.RoundCornerButton;

import app.core.common.account.AccountHelper;
import app.core.feature.floating.VoiceListAdapter;
import voicepackage.detail.adapter.VoicePackDetailLoader;
import app.core.resource.ResourceText;
import app.core.user.UserInfoManager;
import app.core.util.EventTracker;
import app.core.util.TimeUtils;


public class FloatOriginalOperationView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    public RelativeLayout originLayout;
    public RelativeLayout listLayout;
    public RelativeLayout startRecordLayout;
    public RelativeLayout stopRecordLayout;
    public RelativeLayout playRecordLayout;
    public RelativeLayout stopPlayLayout;

    public TextView closeText;
    public TextView backText;
    public TextView expandText;

    public TextView voiceTimeText;

    public RelativeLayout realTimeButtonLayout;
    public TextView mineVoiceText;

    public TextView favoriteText;

    public TextView effectChangeText;   // 切换音效按钮
    public TextView backgroundEffectText;  // 切换背景音效按钮

    public TextView realTimeButtonText;

    public ImageView backImage;
    public ImageView expandImage;
    public ImageView stopSoundWaveImage;
    public ImageView stopPlaySoundWaveImage;

    public OperationListener listener;

    public VoiceListAdapter adapter;

    public VoicePackDetailLoader pageData;

    public ListView listView;

    public LRecyclerView recyclerView;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View rootView;

    public float startRawX, endRawX, startRawY, endRawY;

    /**
     * Recomputed on every move event as the current raw position minus lastRawX/lastRawY, and kept
     * as fields only so moveWindow can read them.
     */
    public float deltaX, deltaY;       // 单次滑动中x和y方向变换/位移
    /**
     * Raw screen position of the previous handled touch event. It is set on ACTION_DOWN and
     * advanced after each move, so each delta covers only the latest step.
     */
    public float lastRawY;             // 单次移动时控件所处的之前的位置
    public float lastRawX;
    public float rawX;                 // 单次移动控件所处位置
    public float rawY;

    /**
     * While true, onTouch consumes every event, so the window cannot be dragged.
     */
    public boolean isLoading = false;

    /**
     * List size seen after the previous page refresh; if the size is unchanged after the next
     * load, that page added nothing. Reset to 0 when the back image is clicked.
     */
    public int loadedItemCount = 0;

    /**
     * 加载更多回调
     */
    public OnLoadMoreListener loadCallback = new OnLoadMoreListener() {

        // Pushes the full detail list into the adapter, ends the footer's loading state, and marks
        // the list exhausted when the size did not grow. Example: 20 items before and a next page
        // that adds none gives 20 == 20, so setNoMore(true) runs. On the first load the count
        // starts at 0, so an empty first page also ends paging.
        private void refreshPage() {
            adapter.setItems(pageData.getDetails());
            recyclerView.refreshComplete(pageData.getPageSize());
            if (loadedItemCount == pageData.getDetails().size()) {
                recyclerView.setNoMore(true);
            }

            // Updated after the comparison so the next load is compared against this one.
            loadedItemCount = pageData.getDetails().size();
        }

        @Override
        public void onLoadMore() {
            // nextPage receives refreshPage as its completion callback, so the list is refreshed
            // only after the page has loaded.
            pageData.nextPage(() -> refreshPage());
        }
    };

    public FloatOriginalOperationView(Context context) {
        super(context);
        initView(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化视图
     */
    public final void initView(Context context) {
        // Inflated without a parent and attached as this view's only child at the end of initView.
        // Touch handling lives on this root, not on the outer layout.
        rootView = View.inflate(context, R.layout.view_float_original_operation, null);
        rootView.setClickable(true);
        rootView.setOnTouchListener(this::onTouch);

        // Window manager that moveWindow uses to reposition this view's window.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        originLayout = rootView.findViewById(R.id.rl_float_origin);
        listLayout = rootView.findViewById(R.id.rl_float_window_list);
        RelativeLayout noFileLayout = rootView.findViewById(R.id.rl_float_window_no_file);
        playRecordLayout = rootView.findViewById(R.id.rl_float_play_record);
        startRecordLayout = rootView.findViewById(R.id.rl_float_start_record);
        stopRecordLayout = rootView.findViewById(R.id.rl_float_stop_record);
        stopPlayLayout = rootView.findViewById(R.id.rl_float_stop_play);


        backText = rootView.findViewById(R.id.tv_float_back);
        closeText = rootView.findViewById(R.id.tv_float_close);
        expandText = rootView.findViewById(R.id.tv_float_expand);

        voiceTimeText = rootView.findViewById(R.id.tv_float_voice_time);

        favoriteText = rootView.findViewById(R.id.tv_float_favorite);
        mineVoiceText = rootView.findViewById(R.id.tv_float_mine_voice);
        TextView voiceTitleText = rootView.findViewById(R.id.tv_float_voice_title);
        effectChangeText = rootView.findViewById(R.id.tv_float_effect_change);
        backgroundEffectText = rootView.findViewById(R.id.tv_float_background_effect_change);
        TextView playTitleText = rootView.findViewById(R.id.tv_float_play_title);

        realTimeButtonLayout = rootView.findViewById(R.id.rl_real_time_button_layout);
        realTimeButtonText = rootView.findViewById(R.id.tv_real_time_button);

        backImage = rootView.findViewById(R.id.iv_float_back);
        expandImage = rootView.findViewById(R.id.iv_float_expand);

        stopSoundWaveImage = rootView.findViewById(R.id.iv_float_stop_sound_wave);
        stopPlaySoundWaveImage = rootView.findViewById(R.id.iv_float_stop_play_sound_wave);

        RoundCornerButton headlineButton = rootView.findViewById(R.id.rcb_float_window_headline);
        listView = rootView.findViewById(R.id.lv_float_window);
        recyclerView = rootView.findViewById(R.id.lrv_float_detail);

        // Footer texts for the loading, no-more and network-error states, in that order.
        recyclerView.setFooterViewHint(ResourceText.getString(R.string.loading_tips)
                , ResourceText.getString(R.string.no_more_tips)
                , ResourceText.getString(R.string.net_error_tips));

        rootView.setOnTouchListener(this);

        startRecordLayout.setOnClickListener(this);
        stopRecordLayout.setOnClickListener(this);
        playRecordLayout.setOnClickListener(this);
        stopPlayLayout.setOnClickListener(this);
        expandImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        backText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        expandText.setOnClickListener(this);
        favoriteText.setOnClickListener(this);
        realTimeButtonText.setOnClickListener(this);
        mineVoiceText.setOnClickListener(this);
        effectChangeText.setOnClickListener(this);
        backgroundEffectText.setOnClickListener(this);

        // Read once here: the real-time button is shown when either source reports the feature
        // enabled, and it is not re-evaluated later.
        boolean realTimeAvailable = AccountHelper.isRealTimeEnabled() || UserInfoManager.getInstance().isRealTimeEnabled();
        realTimeButtonLayout.setVisibility(realTimeAvailable ? VISIBLE : GONE);

        // Both sound-wave images load the same drawable, using the application context so the
        // request is not bound to this view's context.
        Glide.with(MainApplication.getInstance().getApplicationContext())
                .load(R.drawable.play_sound_wave)
                .placeholder(R.drawable.play_sound_wave)
                .into(stopSoundWaveImage);

        Glide.with(MainApplication.getInstance().getApplicationContext())
                .load(R.drawable.play_sound_wave)
                .placeholder(R.drawable.play_sound_wave)
                .into(stopPlaySoundWaveImage);

        addView(rootView);
    }

    /**
     * Swaps stop-play back to play, but only when stop-play is showing; otherwise nothing changes.
     */
    public void showPlayRecord() {
        if (stopPlayLayout.getVisibility() == View.VISIBLE) {
            stopPlayLayout.setVisibility(View.GONE);
            playRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新位置
     * 同 view 移动
     */
    public final void moveWindow() {
        // Moves the window by the distance since the previous event rather than to an absolute
        // point. Example: lastRawX 100 and rawX 112.7 give deltaX 12.7, and a layoutParams.x of 50
        // becomes 62 because the compound += narrows the float sum back to int and drops the
        // fraction.
        deltaX = rawX - lastRawX;
        deltaY = rawY - lastRawY;

        layoutParams.x += deltaX;
        layoutParams.y += deltaY;
        // Requires layoutParams to be set and this view to be attached to windowManager before any
        // drag.
        windowManager.updateViewLayout(this, layoutParams);

        // Advancing the last position after the update makes the next delta start from this event.
        lastRawX = rawX;
        lastRawY = rawY;
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored, including the visibility changes below.
        if (listener == null) {
            return;
        }

        switch (v.getId()) {
            // Clears the paging state so the next detail list can load again, then steps back one
            // level. From the detail recycler it returns to the plain list; from the list it
            // returns to the idle panel with only start-record showing. Playback is stopped in
            // both cases.
            case R.id.iv_float_back:
                loadedItemCount = 0;
                recyclerView.setNoMore(false);

                if (recyclerView.getVisibility() == VISIBLE) {
                    listView.setVisibility(VISIBLE);
                    recyclerView.setVisibility(GONE);
                } else {
                    originLayout.setVisibility(VISIBLE);
                    listLayout.setVisibility(View.GONE);

                    stopRecordLayout.setVisibility(GONE);
                    playRecordLayout.setVisibility(GONE);
                    stopPlayLayout.setVisibility(GONE);
                    startRecordLayout.setVisibility(View.VISIBLE);
                }

                listener.onStopPlay();
                break;
            case R.id.iv_float_expand:            // 点击悬浮窗展开按钮
            case R.id.tv_float_expand:
                // Logs an analytics event with its id and label before notifying the listener; the
                // other tracked cases follow the same pattern.
                EventTracker.trackEvent("2009001", "\u663e\u793a\u5c0f\u60ac\u6d6e\u7a97\u6b21\u6570");

                listener.onExpand();
                break;
            case R.id.tv_float_close:           // 退出应用
                EventTracker.trackEvent("2009010", "\u60ac\u6d6e\u7a97\u70b9\u51fb\u9000\u51fa\u6309\u94ae");
                listener.onClose();
                break;
            // Leaves the post-recording state that the stop-record case sets up: effect, playback
            // and back controls are hidden, and the idle controls (start-record, favorite,
            // mine-voice, close) return. Playback is stopped first if it was running.
            case R.id.tv_float_back:            // 回到变音的悬浮窗
                if (stopPlayLayout.getVisibility() == View.VISIBLE) {
                    stopPlayLayout.setVisibility(GONE);
                    listener.onStopPlay();
                    showPlayRecord();
                }
                backText.setVisibility(GONE);
                playRecordLayout.setVisibility(GONE);
                stopRecordLayout.setVisibility(GONE);
                effectChangeText.setVisibility(GONE);
                backgroundEffectText.setVisibility(GONE);
                startRecordLayout.setVisibility(View.VISIBLE);

                favoriteText.setVisibility(View.VISIBLE);
                mineVoiceText.setVisibility(View.VISIBLE);
                closeText.setVisibility(View.VISIBLE);

                listener.onBack();
                break;
            // While recording, stop-record is the only one of the four record/play layouts left
            // visible.
            case R.id.rl_float_start_record:        // 点击进入录音模式
                EventTracker.trackEvent("2009003", "\u60ac\u6d6e\u7a97\u70b9\u51fb\u5f55\u97f3");
                startRecordLayout.setVisibility(GONE);
                playRecordLayout.setVisibility(GONE);
                stopPlayLayout.setVisibility(GONE);
                stopRecordLayout.setVisibility(VISIBLE);

                listener.onStartRecord();
                break;
            // Recording has ended: the play layout replaces stop-record, and the bottom row
            // switches from favorite, mine-voice and close to the two effect buttons and back.
            // This is the reverse of the tv_float_back case.
            case R.id.rl_float_stop_record:         // 点击停止录音
                stopRecordLayout.setVisibility(GONE);
                playRecordLayout.setVisibility(View.VISIBLE);
                startRecordLayout.setVisibility(View.GONE);
                stopPlayLayout.setVisibility(GONE);

                favoriteText.setVisibility(View.GONE);
                mineVoiceText.setVisibility(View.GONE);
                effectChangeText.setVisibility(View.VISIBLE);
                backgroundEffectText.setVisibility(View.VISIBLE);
                closeText.setVisibility(View.GONE);
                backText.setVisibility(View.VISIBLE);

                listener.onStopRecord();
                break;
            // Only notifies the listener; this case changes no visibility.
            case R.id.rl_float_play_record:         // 播放录音
                listener.onPlayRecord();
                break;
            case R.id.tv_float_favorite:        // 点击我的收藏
                EventTracker.trackEvent("2009007", "\u60ac\u6d6e\u7a97\u70b9\u51fb\u6211\u7684\u6536\u85cf\u6309\u94ae");
                listener.onFavorite();
                break;
            // The listener stops playback first, then the panel swaps stop-play back to play.
            case R.id.rl_float_stop_play:
                listener.onStopPlay();
                showPlayRecord();
                break;
            case R.id.tv_real_time_button:
                listener.onRealTimeButton();
                break;
            case R.id.tv_float_mine_voice:          // 我的声音
                EventTracker.trackEvent("2009005", "\u60ac\u6d6e\u7a97\u70b9\u51fb\u6211\u7684\u58f0\u97f3\u6309\u94ae");
                listener.onMineVoice();
                break;
            case R.id.tv_float_effect_change:
                EventTracker.trackEvent("2009004", "\u60ac\u6d6e\u7a97\u70b9\u51fb\u5207\u6362\u97f3\u6548");
                listener.onEffectChange();
                break;
            case R.id.tv_float_background_effect_change:
                EventTracker.trackEvent("2009009", "\u60ac\u6d6e\u7a97\u70b9\u51fb\u5207\u6362\u80cc\u666f\u97f3\u6548\u6b21\u6570");
                listener.onBackgroundEffectChange();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so no drag is possible while loading.
        if (isLoading) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only records the start point; the window does not move on ACTION_DOWN.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                moveWindow();

                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(endRawX - startRawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if (Math.abs(endRawY - startRawY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        return false;
                    }
                }

                break;
        }

        // Returning false leaves the event to the root view's own handling, so the clickable root
        // still receives it.
        return false;
    }

    /**
     * 设置监听器
     */
    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per panel action. onStopPlay is reached from three places: the back image,
     * tv_float_back while stop-play is visible, and the stop-play layout.
     */
    public interface OperationListener {
        void onClose();

        void onExpand();

        void onBack();

        void onEffectChange();

        void onBackgroundEffectChange();

        void onStopRecord();

        void onStartRecord();

        void onPlayRecord();

        void onStopPlay();

        void onMineVoice();

        void onRealTimeButton();

        void onFavorite();
    }

    public void setTimer(int time) {
        // The value is passed unchanged to TimeUtils.formatTime, and the result replaces the timer
        // text.
        String timeStr = TimeUtils.formatTime(time);

        voiceTimeText.setText(timeStr);
    }
}
