/*
 * Runs the app's floating overlay: a button window, an operation panel for recording, effects and
 * background sounds, and a real-time voice picker, all owned by one lazily created shared
 * instance. Panel events arrive through the forwarding listener built in setupOperationListener
 * and land in the FloatWindowListener and OperationListener callbacks, which start and stop
 * recording by sending command intents to RecordService. A finished recording is played as it is,
 * run through tempo and pitch processing, or run through a professional effect and then uploaded.
 * It then plays at once or after a countdown, while a SoundPool loops the chosen background sound.
 * show must run first because it creates the window manager, player, Handlers and panels, and
 * onMainButtonClick creates the SoundPool that background loading needs.
 */
package com.mivivel.business.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.audio.RecordService;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.floatwindow.realtime.RealTimeFloatView;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.jyvoice.elite.R;

import app.voice.module.collect.util.DownloadCollectVoiceUtil;
import app.voice.module.download.DownloadTask;
import app.voice.business.effect.EffectItem;
import app.voice.business.setting.SettingItem;
import app.voice.module.speech.EffectProcessTask;
import app.voice.module.upload.UploadTask;
import app.core.resource.ResourceText;
import core.app.util.DisplayUtil;
import app.voice.task.TaskExecutor;
import app.core.util.EventTracker;
import app.core.util.FileUtil;
import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;

import java.io.File;

/**
 * FloatView reports to this object through FloatWindowListener, and the panel's
 * OperationListener-style events reach the same methods through the forwarding listener in
 * setupOperationListener.
 */
public class FloatService implements FloatView.FloatWindowListener, FloatOriginalOperationView.OperationListener {

    private static FloatService instance;

    /**
     * Creates the shared instance on the first call, checking again under the class lock so two
     * threads that both pass the first null check still create only one.
     */
    public static FloatService getInstance() {
        if (instance == null) {
            synchronized (FloatService.class) {
                if (instance == null) {
                    instance = new FloatService();
                }
            }
        }
        return instance;
    }

    private WindowManager.LayoutParams layoutParams = null;
    private FloatView floatView = null;
    private RealTimeFloatView realTimeFloatView = null;
    /**
     * Starts true so the first show proceeds; show clears it and dismiss sets it again, which
     * makes each of them return early when repeated.
     */
    private boolean isDismissed = true;
    /**
     * Gates addViewToWindow: adding any view other than the toast clears it, and an outside touch
     * on that view, onClose or onExpand sets it again.
     */
    private boolean isReady = true;
    private WindowManager windowManager;
    /**
     * Set by onBack when the user records again; countdownRunnable reads it on its next tick and
     * abandons the countdown instead of playing, and onPlayRecord clears it.
     */
    private boolean isPaused = false;
    /**
     * Base name handed to RecordService and later used to find the recording; initPlayer replaces
     * it on every call, so each onStartRecord records into a new file.
     */
    private String recordFileName;

    private Runnable playbackRunnable;
    private int timerSeconds;


    /**
     * Reset on each playVoiceOrDownload and cleared by onStopPlay, so a download that finishes
     * after the user left the page does not start playback.
     */
    private boolean canPlay = true;
    private boolean isRealTimeMode = false;
    /**
     * Shows or hides the real-time picker to match isRealTimeMode; the hide branch tolerates a
     * picker that was never created.
     */
    private void updateModeView() {
        if (isRealTimeMode) {
            showRealTimeView();
        } else if (realTimeFloatView != null) {
            realTimeFloatView.hide();
        }
    }

    /**
     * The listener is installed again on every show. Picking a voice leaves real-time mode and
     * plays it straight away with no countdown, while cancel only clears the flag without calling
     * updateModeView.
     */
    private void showRealTimeView() {
        realTimeFloatView.show();
        realTimeFloatView.setOperationListener(new RealTimeFloatView.RealTimeListener() {
            @Override
            public void onVoiceSelected(String voiceUrl, int voiceId) {
                isRealTimeMode = false;
                updateModeView();
                playRemoteVoice(voiceUrl, voiceId);
            }

            @Override
            public void onCancel() {
                isRealTimeMode = false;
            }
        });
    }

    private FloatAllOperationView allOperationView;
    /**
     * Maps each panel event onto this class's callbacks: the hide button collapses through
     * onExpand, record again goes to onBack, and pause ends the recording through onStopRecord.
     */
    private void setupOperationListener() {
        allOperationView.setListener(new FloatAllOperationView.FloatOperationListener() {
            @Override
            public void onCloseClicked() {
                FloatService.this.onClose();
            }

            @Override
            public void onHideClicked() {
                FloatService.this.onExpand();
            }

            @Override
            public void onRecordStarted() {
                FloatService.this.onStartRecord();
            }

            @Override
            public void onRecordAgainClicked() {
                FloatService.this.onBack();
            }

            @Override
            public void onRecordPauseClicked() {
                FloatService.this.onStopRecord();
            }

            @Override
            public void onSendClicked() {
                // 发送按钮录音逻辑
                isFavorite = false;
                // With isEffectMode false, playAudio takes its countdown branch, so the plain send
                // plays after the configured delay.
                isEffectMode = false;
                FloatService.this.onPlayRecord();
            }

            @Override
            public void onBackgroundSelected() {
                // 配乐录音逻辑
                isEffectMode = true;
                // The background is read before onPlayRecord so playAudio's effect branch can load
                // it, and isEffectMode true makes that branch play immediately instead of counting
                // down.
                FloatService.this.onBackgroundEffectChange();
                FloatService.this.onPlayRecord();
            }

            @Override
            public void onEffectSelected() {
                //变声录制
                isEffectMode = true;
                // Stores the selected effect in currentEffect, which onPlayRecord uses to choose
                // professional processing or tempo and pitch processing.
                FloatService.this.onEffectChange();
                FloatService.this.onPlayRecord();
            }

            @Override
            public void onPageChanged() {
                // Stopping here also clears canPlay, so a pending download callback will not start
                // playback on the new page.
                FloatService.this.onStopPlay();
            }

            @Override
            public void onVoiceItemClicked(String url) {
                // 我的音色收藏播放，重播计时逻辑
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                // isFavorite is passed to showOverlay when playback completes, so a local voice
                // gets the non-favorite overlay.
                isFavorite = false;
                playPath = url;
                if (handler != null) {
                    // The delay comes from preferences; replayCountdown ticks once a second and
                    // then plays playPath.
                    totalDuration = PrefsUtil.getDelayTime();
                    handler.post(replayCountdown);
                }
            }

            @Override
            public void onVoiceItemChecked(String url, boolean isChecked) {
                //播放我的音色列表
                if (audioPlayer.isPlaying() && isChecked) {
                    // When something is playing and the item reports checked, the tap only stops
                    // playback; in every other case the local file plays at once, without a
                    // countdown.
                    audioPlayer.stop();
                } else {
                    isFavorite = false;
                    FloatService.this.playLocalVoice(url);
                }
            }

            @Override
            public void onPackItemClicked(String url, int id) {
                // 音色收藏播放，先下载，再走重播计时逻辑
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                // Marks this playback as a favorite for the completion overlay; countdownFirst
                // true makes the voice play through replayCountdown after its download or cache
                // check.
                isFavorite = true;
                playVoiceOrDownload(url, id, true);
            }

            @Override
            public void onPackItemChecked(String url, int id, boolean isChecked) {
                //播放音色收藏列表
                if (audioPlayer.isPlaying() && isChecked) {
                    // Same rule as the local list: a checked item during playback only stops it,
                    // otherwise the remote voice is fetched if needed and played without a
                    // countdown.
                    audioPlayer.stop();
                } else {
                    isFavorite = false;
                    FloatService.this.playRemoteVoice(url, id);
                }
            }
        });
    }
    /**
     * One view serves both the loading message and error messages; it is created in show and added
     * or removed as a separate window.
     */
    private View toastView;
    /**
     * Saved by show; onMainButtonClick does nothing while it is null, and loading background files
     * and counting plays both rely on it.
     */
    private Context context;

    /**
     * 添加悬浮按钮，并创建各个操作视图
     */
    public void show(Context context) {
        // A second show while the button is on screen would add the same view twice, so it returns
        // early instead.
        if (!isDismissed) {
            Log.e("FloatWindowManager", "view is already added here");
            return;
        }
        this.context = context;
        isDismissed = false;
        // Fetched once from the application context and kept across dismiss and show.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // The screen size is only used to place the button near the bottom-right corner on first
        // show.
        Point screenSize = new Point();

        windowManager.getDefaultDisplay().getSize(screenSize);

        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 交互部分为背景
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 后面的部分面板可以操作
        // TYPE_APPLICATION_OVERLAY is the overlay type required from Android 8.0 on; older
        // versions use TYPE_SYSTEM_ALERT.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // With gravity TOP|LEFT these are offsets from the top-left; on a 1080 by 1920 px screen
        // at density 3 the button starts at x 900 and y 1620.
        layoutParams.x = screenWidth - DisplayUtil.dp2px(60);
        layoutParams.y = screenHeight - DisplayUtil.dp2px(100);

        floatView = new FloatView(context);
        // The button keeps this same params object, so later position changes made through it
        // apply to this window.
        floatView.setParams(layoutParams);
        floatView.setIsShowing(true);
        floatView.setFloatWindowListener(this);

        windowManager.addView(floatView, layoutParams);

        toastView = ToastUtil.createToastView(ResourceText.getString(R.string.app_name));
        // A new player is made on every show because dismiss releases the previous one.
        audioPlayer = new AudioPlayer();
        audioPlayer.setPlayerListener(playerListener);
        initPlayer();
        // The real-time picker and the operation panel are rebuilt on every show, and
        // setupOperationListener must follow because it attaches to the new panel.
        realTimeFloatView = new RealTimeFloatView(context);
        allOperationView = new FloatAllOperationView(context);
        setupOperationListener();

    }

    /**
     * The dismissed flag is set first so repeated calls return early. Views, countdowns, player and
     * sound pool are released before the real-time view, the overlay and its tip are taken down.
     */
    public void dismiss() {
        if (isDismissed) {
            Log.e("FloatWindowManager", "window can not be dismiss cause it has not been added");
            return;
        }

        isDismissed = true;
        // The button is marked hidden before it is removed from the window manager.
        floatView.setIsShowing(false);

        if (windowManager != null && floatView != null) {
            removeFromWindow(floatView);
        }

        // Both countdowns share handler and elapsedSeconds, so both are cancelled and the counter
        // reset before the next session.
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(replayCountdown);
        elapsedSeconds = 0;
        // The released player is not reused; the next show creates another.
        audioPlayer.release();
        releaseSound();
        // Clearing the flag first makes updateModeView take its hide branch.
        if (isRealTimeMode) {
            isRealTimeMode = false;
            updateModeView();
        }
        if (allOperationView != null){
            allOperationView.removeOverlayView();
            allOperationView.tipsView.hide();
        }

    }

    /**
     * Plays only while the record tab is selected. The effect branch plays currentFilePath at
     * once, and callers set it to the same path they pass in. The plain branch stores the path and
     * starts countdownRunnable, which plays it when the count runs out.
     */
    private void playAudio(String filePath) {
        if (allOperationView != null && !allOperationView.isRecordTabSelected()) {
            return;
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        // onCompleted clears this flag to stop late background loads, so it is set again before
        // each new playback.
        shouldLoadSound = true;
        if (isEffectMode) {
            // The background sound is loaded here and starts looping from the SoundPool
            // load-complete listener, alongside the voice.
            if (selectedBackground != null) {//当前选中配乐
                loadBackgroundSound(selectedBackground);
            }
            audioPlayer.play(currentFilePath);
        } else {
            if (!audioPlayer.isPlaying()) {
                currentFilePath = filePath;
                if (handler != null) {
                    totalDuration = PrefsUtil.getDelayTime();
                    // Removing before posting keeps only one countdown chain running on the shared
                    // handler.
                    handler.removeCallbacks(countdownRunnable);
                    handler.post(countdownRunnable);
                }
            }
        }
    }

    /**
     * Safe to call repeatedly. The Handlers bind to the calling thread's looper. recordFileName is
     * fetched again on every call.
     */
    public void initPlayer() {
        // playVoiceOrDownload can create a player without a listener, so the listener is attached
        // again on each call.
        if (audioPlayer != null) {
            audioPlayer.setPlayerListener(playerListener);
        }
        // 初始化Handler
        if (handler == null) {
            handler = new Handler();
        }
        if (animHandler == null) {
            animHandler = new Handler();
        }
        recordFileName = AudioFileManager.newRecordFileName();
    }


    /**
     * Plays a remote voice straight after any download, without the replay countdown.
     */
    public void playRemoteVoice(String voiceUrl, int id) {
        playVoiceOrDownload(voiceUrl, id, false);
    }

    /**
     * Plays a collected voice from its cached file when present, otherwise downloads it to that
     * same path first. countdownFirst chooses between playing through replayCountdown and playing
     * immediately.
     */
    public void playVoiceOrDownload(String voiceUrl, int id, boolean countdownFirst) {
        canPlay = true;
        // Records an analytics event for each collected-voice playback.
        EventTracker.trackEvent("2009008", "\u60ac\u6d6e\u7a97\u6211\u7684\u6536\u85cf\u64ad\u653e\u8bed\u97f3");
        if (voiceUrl != null) {
            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
            }
            // Kept so onCompleted can report a normal finish for this voice and then clear it.
            voiceId = id;
            // The cache path depends only on the id, so a voice downloaded once is found by
            // FileUtil.exists on later calls.
            String localFilePath = AudioFileManager.getDownloadFilePath(id);
            if (FileUtil.exists(localFilePath)) {
                Log.i("TAG", "current voice package is exist");
                if (countdownFirst) {
                    playPath = localFilePath;
                    if (handler != null) {
                        totalDuration = PrefsUtil.getDelayTime();
                        handler.post(replayCountdown);
                    }
                } else {
                    playFilePath(localFilePath);
                }
            } else {
                // The loading toast covers the download and is removed in both callbacks.
                updateToastVisibility(true);
                final TaskStatus<String> task = new DownloadTask(voiceUrl, localFilePath);
                task.setCallback(new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        updateToastVisibility(false);
                        if (audioPlayer.getMediaPlayerId() <= 0) {
                            audioPlayer.stop();
                        }
                        // canPlay is false when onStopPlay ran while the download was in progress,
                        // so nothing plays.
                        if (canPlay) {
                            if (countdownFirst) {
                                playPath = localFilePath;
                                if (handler != null) {
                                    totalDuration = PrefsUtil.getDelayTime();
                                    handler.post(replayCountdown);
                                }
                            } else {
                                playFilePath(s);
                            }
                        }

                    }

                    @Override
                    public void onFailed(Exception e) {
                        // The loading toast comes down before the error toast so showErrorToast
                        // finds the view detached and can add it with the error text.
                        updateToastVisibility(false);
                        // 下载失败提示
                        showErrorToast(ResourceText.getString(com.jyvoice.elite.R.string.toast_download_error));
                    }
                });
                // The download runs on the task executor, and the callbacks above handle its
                // result.
                TaskExecutor.getInstance().execute(task);
            }
        }
    }

    public void playLocalVoice(String voicePath) {
        playFilePath(voicePath);
    }

    /**
     * Plays unconditionally, without the record-tab check or countdown that playAudio applies.
     */
    public void playFilePath(String filePath) {
        audioPlayer.play(filePath);
    }

    /**
     * Choosing the original effect clears selectedBackground and loads no sound. Any other effect loads
     * its file, and the loop starts in the load-complete listener set up in onMainButtonClick.
     */
    private void loadBackgroundSound(EffectItem effectItem) {
        // Stops the current loop before switching, so changing the background never leaves two
        // sounds playing.
        stopSound();
        // 加载音效
        if (effectItem.getName().equals(ResourceText.getString(com.jyvoice.elite.R.string.voice_effect_title_original))){
            // The original entry is matched by its display name and means no background sound.
            selectedBackground = null;
        }else{
            // Needs soundPool, which exists only after onMainButtonClick.
            loadSound(FileUtil.getCacheFile(context, effectItem.getBackgroundPath()).getAbsolutePath());
        }
    }

    /**
     * Professional path: EffectProcessTask turns the recording into an output file, UploadTask
     * sends it with the effect id, and the file path returned by the upload becomes
     * currentFilePath and is played.
     */
    private void applyEffectToRecording(EffectItem effectItem) {
        String recordingPath = AudioFileManager.getRecodeFilePathWithExtension(recordFileName);
        File recordingFile = new File(recordingPath);

        // Without a recording there is nothing to process, so the user sees the missing-file toast
        // and nothing runs.
        if (!recordingFile.exists()) {
            showErrorToast(ResourceText.getString(com.jyvoice.elite.R.string.voice_effects_toast_file_none));
            return;
        }
        EffectProcessTask.ProcessCallback processCallback = new EffectProcessTask.ProcessCallback() {
            @Override
            public void onSuccess(String outputPath) {
                // An empty output path means processing produced no content, so nothing is
                // uploaded.
                if (outputPath.equals("") ){
                    showErrorToast(ResourceText.getString(com.jyvoice.elite.R.string.voice_not_have_content));
                }else {
                    // The upload receives the record name, the effect id as a string, the
                    // processed output path and false.
                    final TaskStatus<String> task = new UploadTask(recordFileName, Integer.toString(effectItem.getId()), outputPath, false);
                    task.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            // 更新当前文件
                            String fileName = FileUtil.getFileBaseName(new File(s).getPath());
                            // The returned file's base name is stored on the effect, and the
                            // playable path is rebuilt from it with the recording extension.
                            currentEffect.setOutputName(fileName);
                            currentFilePath = AudioFileManager.getRecodeFilePathWithExtension(fileName);
                            // When reached from onEffectSelected, isEffectMode is true, so
                            // playAudio plays the result straight away.
                            playAudio(currentFilePath);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            showErrorToast(ResourceText.getString(com.jyvoice.elite.R.string.toast_upload_error));
                        }
                    });
                    TaskExecutor.getInstance().execute(task);
                }

            }

            @Override
            public void onFailed(Exception e) {
                showErrorToast(ResourceText.getString(com.jyvoice.elite.R.string.voice_effects_toast_file_none));
            }
        };
        EffectProcessTask task = new EffectProcessTask(recordingPath, processCallback);
        task.start();
    }

    /**
     * Does nothing unless the view is currently shown and attached to a window, so the toast can
     * be removed whether or not it was ever added.
     */
    private void removeFromWindow(View view) {
        if (windowManager == null) {
            return;
        }
        if (view != null && view.isShown() && view.getWindowToken() != null) {
            windowManager.removeViewImmediate(view);
        }
    }

    /**
     * true adds the loading toast with its loading text if it is not already on screen; false
     * removes it.
     */
    private void updateToastVisibility(boolean isVisible) {
        if (isVisible) {
            if (toastView != null && !toastView.isShown()) {
                // 更新Toast内容（非String类型时处理）
                TextView message = toastView.findViewById(com.jyvoice.elite.R.id.tv_toast_text);
                // The text is set from a resource id because the same view also carries error
                // text.
                message.setText(com.jyvoice.elite.R.string.dialog_loading_text);
                // Sizes are in dp and converted by addViewToWindow; the toast is centered on
                // screen.
                addViewToWindow(toastView, 200, 50);
            }
        } else {
            removeFromWindow(toastView);
        }
    }

    /**
     * When the toast is already on screen its text is left unchanged, but the removal below is
     * still scheduled.
     */
    private void showErrorToast(String message) {
        if (toastView != null && !toastView.isShown()) {
            TextView textView = toastView.findViewById(com.jyvoice.elite.R.id.tv_toast_text);
            textView.setText(message);
            addViewToWindow(toastView, 200, 50);
        }
        // 1秒后自动清除
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeFromWindow(toastView);
            }
        }, 1000);
    }

    /**
     * Adds a centered overlay window sized in dp. Toast views get no dim and no outside-touch
     * handling, while any other view blocks further adds until it is dismissed by an outside
     * touch.
     */
    private void addViewToWindow(final View targetView, int width, int height) {
        if (!isReady) {
            return;
        }
        // 1. 设置窗口参数
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Example: 200 by 50 dp becomes 600 by 150 px at density 3.
        layoutParams.width = DisplayUtil.dp2px(width);
        layoutParams.height = DisplayUtil.dp2px(height);
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 交互部分为背景
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 后面的部分面板可以操作;

        layoutParams.dimAmount = 0.5f;
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;

        // 2. 触摸事件处理
        if (targetView != toastView) {
            // An outside touch removes the view and sets isReady again, so the next view can be
            // added.
            targetView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        removeFromWindow(targetView);
                        isReady = true;
                    }
                    // Returning false lets the view keep handling its own touches.
                    return false;
                }
            });
            isReady = false;
        } else {
            layoutParams.dimAmount = 0f;
        }

        // 3. 添加视图
        windowManager.addView(targetView, layoutParams);

    }


    /**
     * Counts recording seconds on handler. If a timer already exists it is not posted again, and
     * only its count is reset.
     */
    private void startTimer() {
        timerSeconds = 0;
        if (timerRunnable == null) {
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    timerSeconds++;
                    if (allOperationView != null) {
                        allOperationView.setTimer(timerSeconds);
                    }
                    handler.postDelayed(this, 1000);
                }
            };
            // The first tick runs at once, so the panel shows 1 immediately, then 2 a second
            // later, and so on.
            handler.postDelayed(timerRunnable, 0);
        }
    }

    /**
     * Nulling the runnable lets the next startTimer create and post a fresh one.
     */
    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
        timerRunnable = null;
    }

    private Runnable timerRunnable;

    private SoundPool soundPool;
    private int soundId;
    private int streamId;

    /**
     * Stops the playing loop, then, unless playback has already completed, starts an asynchronous
     * load whose id the load-complete listener plays.
     */
    public void  loadSound(String effectPath) {
        if (streamId != 0) {
            soundPool.stop(streamId); // 停止播放
            streamId = 0;        // 重置状态
        }
        if (!shouldLoadSound){
            return;
        }
        // Loading is asynchronous; looping starts in onLoadComplete, which plays the most recent
        // soundId.
        soundId = soundPool.load(effectPath, 1);
    }

    /**
     * After release, soundPool is null until onMainButtonClick creates it again.
     */
    public void releaseSound() {
        stopSound();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            streamId = 0;
        }
    }

    public void stopSound() {
        if (streamId != 0) {
            soundPool.stop(streamId);
        }
    }

    private int animFrame = 0;

    /**
     * Advances a frame counter every 500 ms on animHandler and maps it into 1 to 7; animFrame 7
     * gives recoding_1 and animFrame 8 gives recoding_2.
     */
    private Runnable recodingAnimation = new Runnable() {
        @Override
        public void run() {
            if (animHandler != null) {
                animFrame++;
                String resName = String.format("recoding_%d", animFrame % 7 + 1);
                animHandler.postDelayed(recodingAnimation, 500);
            }
        }
    };

    /**
     * Shared by the record timer, both countdowns and the playback runnable, so
     * removeCallbacksAndMessages on it clears all of them.
     */
    private Handler handler;
    private Handler animHandler;
    private AudioPlayer audioPlayer;
    private String currentFilePath;
    /**
     * File played by replayCountdown; set before that countdown is posted.
     */
    private String playPath = "";
    private boolean isFavorite = false;
    private boolean isEffectMode = false;
    private boolean shouldLoadSound = true;
    private boolean isFinished;
    private int tickCount = 0;
    /**
     * Shared by countdownRunnable and replayCountdown; reset when either finishes, and by onExpand
     * and dismiss.
     */
    private int elapsedSeconds = 0;
    /**
     * Read from PrefsUtil.getDelayTime just before each countdown is posted.
     */
    private int totalDuration;
    /**
     * Ticks once a second. With totalDuration 3 the tips show 3, 2 and 1, and on the fourth run
     * elapsedSeconds is 3, so the tip is hidden and currentFilePath plays with its background
     * reloaded.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                if (elapsedSeconds >= totalDuration) {
                    // Clears every task queued on handler, not just this countdown, including the
                    // record timer and playback runnable.
                    handler.removeCallbacksAndMessages(null);
                    allOperationView.showTipAt(0, true);
                    elapsedSeconds = 0;
                    if (selectedBackground != null) {
                        loadBackgroundSound(selectedBackground);
                    }
                    audioPlayer.play(currentFilePath);
                    isFinished = false;
                } else {
                    // A pause seen before the deadline resets the counter, hides the tip and stops
                    // rescheduling, so nothing plays.
                    if (isPaused) {
                        elapsedSeconds = 0;
                        isPaused = false;
                        allOperationView.showTipAt(0, true);
                        return;
                    }
                    allOperationView.showTipAt(totalDuration - elapsedSeconds, false);
                    elapsedSeconds++;
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Same schedule as countdownRunnable but plays playPath. It has no pause check and applies no
     * effect, so only onExpand, dismiss or the end of the count stops it.
     */
    private Runnable replayCountdown = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                if (elapsedSeconds >= totalDuration) {
                    handler.removeCallbacksAndMessages(null);
                    allOperationView.showTipAt(0, true);
                    elapsedSeconds = 0;
                    // Unlike countdownRunnable, no background sound is loaded before playing.
                    audioPlayer.play(playPath);
                } else {
                    allOperationView.showTipAt(totalDuration - elapsedSeconds, false);
                    elapsedSeconds++;
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };


    private AudioPlayer.OnAudioPlayerListener playerListener = new AudioPlayer.OnAudioPlayerListener() {
        @Override
        public void onStart() {
            // Created once and kept; it only reposts itself every second on handler.
            if (playbackRunnable == null) {
                playbackRunnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(this, 1000);
                    }
                };
                handler.postDelayed(playbackRunnable, 0);
            }
        }

        @Override
        public void onCompleted(boolean finishedNormally) {
            // Blocks background loads that arrive after playback ends, and stops the current loop.
            shouldLoadSound = false;
            stopSound();
            if (allOperationView != null) {
                // isFavorite decides which overlay the panel shows once playback finishes.
                allOperationView.showOverlay(isFavorite);
            }
            // Outside the record tab the loop is stopped again 500 ms later, catching a load that
            // completes after this point.
            if (allOperationView != null && !allOperationView.isRecordTabSelected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FloatService.this.stopSound();
                    }
                }, 500);
            }
            // Only a normal finish of a voice played through playVoiceOrDownload is counted, since
            // voiceId is nonzero only for those.
            if (finishedNormally && voiceId != 0) {
                new DownloadCollectVoiceUtil(context).updateCount(2, voiceId, ()->{
                });
                Log.e("**********", "------------------------:" + voiceId);
            }
            // Cleared so a later local playback is not counted against this voice.
            voiceId = 0;
        }
    };
    private int voiceId;

    private EffectItem currentEffect;

    // 当前使用的音效
    private EffectItem selectedBackground;

    @Override
    public void onClose() {
        PrefsUtil.setFloatWindowOn(false);
        if (MineFragment.adapter != null){
            ((SettingItem) MineFragment.adapter.getItem(0)).setChecked(false);
            MineFragment.adapter.notifyDataSetChanged();
        }
        // The action string is delivered only to receivers registered with LocalBroadcastManager
        // inside this app.
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(new Intent("com.jyvoice.elite.closefloat"));
        if (FloatViewSettingActivity.adapter != null) {
            ((SettingItem) FloatViewSettingActivity.adapter.getItem(0)).setChecked(false);
            FloatViewSettingActivity.adapter.notifyDataSetChanged();
        }
        // dismiss runs first; the panel reference is still used below to clear selections.
        dismiss();


        // Set again in case a non-toast view was left open, so the next session can add views.
        isReady = true;
        // Stops any recording in progress by stopping RecordService outright.
        final Intent stopIntent = new Intent(MainApplication.getInstance(), RecordService.class);
        MainApplication.getInstance().stopService(stopIntent);
        allOperationView.clearEffectSelections();
        selectedBackground = null;
        currentEffect = null;
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
    }

    @Override
    public void onExpand() {
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(replayCountdown);
        elapsedSeconds = 0;
        audioPlayer.stop();
        isReady = true;
        floatView.showMainButton();
        final Intent intent = new Intent(MainApplication.getInstance(), RecordService.class);
        MainApplication.getInstance().stopService(intent);
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
        selectedBackground = null;
        currentEffect = null;
        allOperationView.clearEffectSelections();
    }

    @Override
    public void onBack() {
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        // A countdownRunnable still ticking sees this flag and stops before playing;
        // replayCountdown has no such check.
        isPaused = true;
        allOperationView.clearEffectSelections();
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
    }

    @Override
    public void onStopRecord() {
        // Asks RecordService to stop through a command extra rather than stopping the service,
        // then halts the on-screen timer.
        final Intent stopIntent = new Intent(MainApplication.getInstance(), RecordService.class);
        stopIntent.putExtra("command", "stop");
        MainApplication.getInstance().startService(stopIntent);
        stopTimer();
    }

    @Override
    public void onEffectChange() {
        currentEffect = allOperationView.getSelectedEffect();
    }


    @Override
    public void onStartRecord() {
        // initPlayer runs first so this recording gets a new recordFileName, which is passed to
        // the service as the fileName extra.
        initPlayer();
        final Intent startIntent = new Intent(MainApplication.getInstance(), RecordService.class);
        startIntent.putExtra("command", "start");
        startIntent.putExtra("fileName", recordFileName);
        MainApplication.getInstance().startService(startIntent);
        startTimer();
    }

    @Override
    public void onPlayRecord() {
        isPaused = false;
        if (currentEffect != null) {
            if (currentEffect.isProfessional()) {
                applyEffectToRecording(currentEffect);
            }else {
                processRecording(currentEffect.getTempo(), currentEffect.getPitch(), currentEffect);
            }
        } else {
            processRecording(50, 50, null);
        }
    }

    @Override
    public void onBackgroundEffectChange() {
        selectedBackground = allOperationView.getSelectedBackground();
    }

    @Override
    public void onStopPlay() {
        audioPlayer.stop();
        canPlay = false;
    }

    @Override
    public void onRealTimeButton() {
        // XOR with true flips the flag, so each press toggles the real-time picker.
        isRealTimeMode ^= true;
        updateModeView();
    }

    @Override
    public void onMainButtonClick() {
        // Opens the full panel on its first page, creates the SoundPool once, and renews the
        // record file name.
        if (context != null) {
            allOperationView.addOverlayView();
            allOperationView.resetPages();
            EventTracker.trackEvent("2009002", "\u663e\u793a\u5c55\u5f00\u7684\u60ac\u6d6e\u7a97\u6b21\u6570");
            if (soundPool == null) {
                soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
                // A loop value of 20 repeats the sound 20 times after the first play at half
                // volume, so it plays 21 times unless stopSound ends it.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                        // 加载完成后循环播放音效
                        streamId = pool.play(soundId, 0.5f, 0.5f, 1, 20, 1.0f);
                    }
                });
            }
            initPlayer();
        }
    }

    @Override
    public void onMineVoice() {}

    @Override
    public void onFavorite() {}

    public void onDragStart() {}

    public void onDragEnd() {}

    private void processRecording(int speed, int pitch, @Nullable EffectItem effect) {
        // 50 for both is the neutral setting, so the raw recording plays unprocessed.
        if (speed == 50  && pitch == 50) {
            currentFilePath = AudioFileManager.getRecodeFilePathWithExtension(recordFileName);
            playAudio(currentFilePath);
        } else if (effect != null && effect.getProcessedPath() != null) {
            String path = effect.getProcessedPath();
            currentFilePath = path;
            playAudio(currentFilePath);
        } else {
            // Processing is asynchronous; the result path is saved on the effect for reuse and
            // then played.
            final AudioProcesser processer = new AudioProcesser(recordFileName, effect.getName());
            processer.setCompletedListener(new AudioProcesser.OnProcessCompletedListener() {
                @Override
                public void onCompleted(String fileName) {
                    if (effect != null) {
                        effect.setProcessedPath(fileName);
                        currentFilePath = fileName;
                        playAudio(currentFilePath);
                    }
                }
            });
            // The processor takes pitch first and speed second, the reverse of this method's
            // parameter order.
            processer.processVoice(pitch, speed);
        }
    }
}
