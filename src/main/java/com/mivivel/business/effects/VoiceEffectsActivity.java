/*
 * Runs a voice-changer screen. The user records a clip with WaveLineRecorder, picks a male, female
 * or professional effect from three grids, and hears the processed result, with an optional
 * looping background sound played alongside through a SoundPool. Effect clicks go through
 * handleItemClick, which has EffectsPresenter process the recording and then hands the output to
 * playWithBackground; pitch and tempo changes from the advanced view take the same route. Shared
 * fields (initialFileName, recodeFileName, currentSelectedAudioFile) carry the active recording
 * and the latest output between the recorder callbacks, the player, and the share and save
 * buttons. The flags canSelect, canSelectProfession and canPlay hold back repeat clicks while
 * processing runs, and locked effects lead to an ad screen whose result reopens the unlock dialog.
 */
package com.mivivel.business.effects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.Message;
import com.mivivel.business.ad.AdSplashActivity;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioMixTask;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.net.NetWork;
import com.mivivel.widget.button.RoundCornerButton;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.mivivel.core.UserInfoCallback;
import com.mivivel.core.VoiceEffectsView;
import core.app.business.account.AccountManager;
import com.mivivel.feature.effect.EffectAdapter;
import app.voice.business.effect.EffectItem;
import com.mivivel.feature.effect.EffectsPresenter;
import app.voice.business.effect.NormalEffectItem;
import app.voice.business.effect.ProfessionalEffectItem;
import app.voice.task.TaskExecutor;
import app.core.resource.ResourceText;
import app.core.util.EventTracker;
import app.core.util.FileUtil;
import app.core.util.PermissionUtils;
import app.core.util.TimeUtils;
import app.core.util.ToastUtil;
import com.mivivel.view.record.WaveLineRecorder;

import app.dialog.AdRetryState;
import app.dialog.RenameDialog;
import app.dialog.SaveNameDialog;
import app.dialog.ShareAppDialog;
import app.dialog.TakeVipSuccessDialog;
import app.dialog.TutorialDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's VoiceEffectsView, as the click listener for the header-less buttons set
 * up in initView, and as the advanced view's listener for pitch, tempo and volume sliders.
 */
public class VoiceEffectsActivity extends BaseActivity implements
        VoiceEffectsView,
        View.OnClickListener,
        VoiceEffectsAdvancedView.EffectsChangeListener {

    /**
     * Created first in initView, because the three adapters and the advanced view read their items
     * from it.
     */
    public EffectsPresenter mPresenter;

    private WaveLineRecorder mWaveLineRecoder;
    /**
     * Set only in onRecordStop. Null means nothing has been recorded, and share, save, the network
     * check and the file check in handleItemClick all key on that.
     */
    public String initialFileName;
    /**
     * Path of the clip last produced or played. Share, save and createMixAudio read it to pick the
     * file they act on.
     */
    public String currentSelectedAudioFile;
    /**
     * Name of the last chosen effect. The record button sets it to the original-effect string when
     * a recording is finished, and playback completion skips the ad check for that title.
     */
    private String currentSelectedEffectTitle;
    /**
     * Base name handed to effect processing. It starts equal to initialFileName but is replaced by
     * a professional result that is not mp3, so later pitch and tempo changes build on that
     * result.
     */
    private String recodeFileName;
    private File defaultFile;
    /**
     * Absolute cache path of the bundled default voice, used by playAudio when there is no
     * recording.
     */
    private String defaultFilePath;
    /**
     * Created in initView from onCreate, so both timers post to the thread that built the screen.
     */
    private Handler mHandler;
    /**
     * Non-null only while a recording timer is scheduled; startRecodeCount builds a new timer only
     * when this is null.
     */
    private Runnable recordTimerRunnable;
    private TextView titleText;
    public VoiceEffectsAdvancedView advancedView;

    private RecyclerView maleView;
    private RecyclerView femaleView;
    private RecyclerView backgroundView;
    private EffectAdapter maleAdapter;
    private EffectAdapter femaleAdapter;
    private EffectAdapter backgroundAdapter;
    /**
     * Refreshed at the start of every onClick. Position 0 means no background, which share and
     * save test before mixing.
     */
    public int backgroundSelectedPosition;


    private RoundCornerButton rcbREC;
    private RoundCornerButton rcbRecordEffects;


    private AudioPlayer player;

    /**
     * Seconds shown in timeTextView. The recording timer and the playback timer both increment it,
     * and many paths reset it to 0.
     */
    private int timerNumber;

    private TextView timeTextView;

    private Button btnFemale;
    private Button btnMale;
    public Button btnSave;
    public Button btnShare;

    /**
     * Once false, male and female grid clicks are dropped until isEffectsNeedAD runs after a
     * finished playback or a professional task fails.
     */
    private boolean canSelect = true; // 用于 VIP 音效选择

    /**
     * True from launching the try-out ad in isEffectsNeedAD until its result with code 111 comes
     * back, so a second completed playback cannot launch it again.
     */
    private boolean isEffectsNeedADShowing = false;
    private ShapePathAnimView pathAnimView;

    /**
     * False while a professional task is pending; a second professional click in that window is
     * refused with a toast.
     */
    private boolean canSelectProfession = true; // 用于专业模式音效

    /**
     * Set false when a normal effect finishes while a professional task is still pending, so the
     * late professional result is not played over it. Playback completion sets it back to true.
     */
    private boolean canPlay = true;

    /**
     * Recording limit in seconds, used by the record timer and the path animation.
     */
    public int limitRecordTime = 30;

    private SoundPool soundPool;
    /**
     * soundPoolID comes from load and soundPoolStreamID from play inside the load listener; a
     * stream ID of 0 means no background stream is held.
     */
    private int soundPoolID, soundPoolStreamID;

    /**
     * Created just before the ad screen is launched with code 112 and shown when that result
     * returns.
     */
    private TakeVipSuccessDialog successDialog;

    /**
     * Counts playback time. recordTimerRunnable counts recording time. Both write timerNumber and
     * timeTextView.
     */
    private Runnable playTimerRunnable;

    private boolean canProfessionalPlay = true;

    private boolean canProfessionalModeDoing = true;


    /**
     * Receives the path of a finished mix from createMixAudio.
     */
    public interface SuccessCallback {
        void onSuccess(String fileName);
    }

    /**
     * The guard skips the call when it comes before initView has bound titleText.
     */
    @Override
    public void setTopTitle(int title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void showMessage(String msg){
        ToastUtil.showToast(msg);
    }

    /**
     * Left empty; this screen shows progress with ToastUtil progress toasts in handleItemClick and
     * createMixAudio instead.
     */
    public void showLoading() {

    }

    public void hideLoading() {

    }

    /**
     * Bound to the header's left button in onCreate.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Bound to the header's right button in onCreate; does the same as onRightClick.
     */
    private void onHelpClick(View view) {
        EventTracker.trackEvent("2004008", "点击变声器使用教程按钮");
        TutorialDialog dialog = new TutorialDialog(this);
        dialog.show();
    }

    /**
     * Drops the click with false when canSelect is off; otherwise the result of handleItemClick
     * with the male grid flag is passed back to the adapter.
     */
    private EffectAdapter.EffectItemClickListener maleListener =
            new EffectAdapter.EffectItemClickListener() {
                @Override
                public boolean onItemClick(RecyclerView view,
                                           View itemView,
                                           int pos,
                                           EffectItem item) {
                    EventTracker.trackEvent("2004006", "点击每个音效次数");
                    if (!canSelect) {
                        return false;
                    }
                    return handleItemClick(item, true);
                }
            };

    /**
     * Same gate as the male listener, but handleItemClick gets the female grid flag.
     */
    private EffectAdapter.EffectItemClickListener femaleListener =
            new EffectAdapter.EffectItemClickListener() {
                @Override
                public boolean onItemClick(RecyclerView view,
                                           View itemView,
                                           int pos,
                                           EffectItem item) {
                    EventTracker.trackEvent("2004006", "点击每个音效次数");
                    if(!canSelect){
                        return false;
                    }
                    return handleItemClick(item, false);
                }
            };

    /**
     * A background click does not play the background alone. It re-selects the currently chosen
     * male or female item in the presenter and runs it through handleItemClick again, so
     * playWithBackground picks up the new background position. It ignores canSelect and returns
     * true whatever handleItemClick returns.
     */
    private EffectAdapter.EffectItemClickListener backgroundListener =
            new EffectAdapter.EffectItemClickListener() {
                @Override
                public boolean onItemClick(RecyclerView view,
                                           View itemView,
                                           int pos,
                                           EffectItem item) {
                    EventTracker.trackEvent("2004007", "点击每个环境音效");
                    // Visibility tells which voice grid is active; the male and female buttons in
                    // onClick switch it.
                    boolean isMale = maleView.getVisibility() == View.VISIBLE;
                    int maleOrFemalePos = (isMale ?
                            maleAdapter.getSelectedPosition() :
                            femaleAdapter.getSelectedPosition());
                    EffectItem playItem;

                    if (isMale) {
                        mPresenter.selectMaleItem(maleOrFemalePos);
                        playItem = mPresenter.getMaleItem(maleOrFemalePos);
                    } else {
                        mPresenter.selectFemaleItem(maleOrFemalePos);
                        playItem = mPresenter.getFemaleItem(maleOrFemalePos);
                    }

                    handleItemClick(playItem, isMale);

                    return true;
                }
            };

    /**
     * isItemClick is true when the unlock dialog was opened by an effect click and false when
     * onActivityResult reopens it after an ad.
     */
    private  AdRetryState.VipDialogListener  getNeedVipListener (boolean isItemClick) {
        return new AdRetryState.VipDialogListener() {
            @Override
            public void onClose() {
                EventTracker.trackEvent("2004016", "领会员弹窗关闭按钮");
            }

            @Override
            public void onCancel(Activity activity) {
                // Closing the dialog through cancel opens the splash ad screen rather than just
                // dismissing.
                Intent intent = new Intent(activity, AdSplashActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("positionId", "3009");
                bundle.putString("description", "变声器板块弹窗关闭");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onAdAction(Activity activity) {
                JSONObject object = new JSONObject();
                try {
                    // If put fails, the trace is printed and the event is still sent with whatever
                    // the object holds.
                    object.put("count", String.valueOf(AdRetryState.retryCount));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.trackEventWithParams("2004013", "变声器点击免费零会员按钮", object);
                Intent intent = new Intent(activity, VoiceEffectsAdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("positionId", "3003");
                bundle.putString("description", "变声器效板块免费领会员");
                intent.putExtras(bundle);

                // Code 112 is used only when the retry count is 3 and the dialog was reopened
                // after an ad; its result shows successDialog. Any other case uses 111, whose
                // result reopens this dialog. For example, retryCount 3 after an effect click
                // still takes 111.
                if (AdRetryState.retryCount == 3 && ! isItemClick) {
                    successDialog = new TakeVipSuccessDialog(VoiceEffectsActivity.this);
                    startActivityForResult(intent, 112);
                } else {
                    startActivityForResult(intent, 111);
                }
            }
        };
    }

    /**
     * Returns false when the click is refused (locked effect, missing recording file, professional
     * task already pending) and true otherwise, including the no-network case. The order matters:
     * sliders are reset and the presenter's selection and advanced view are updated before the VIP
     * gate, so a locked item is still selected when the unlock dialog opens.
     */
    private boolean handleItemClick(EffectItem item, boolean isMaleView) {
        // 如果用户点击了音效，应该把滑动条重置
        advancedView.resetSeekBars();

        // 无网情况下点击变声器要弹出提示
        if (NetWork.getAPNType() == 0 && initialFileName != null) {
            ToastUtil.showToast(R.string.voice_effects_toast_net_error);
            return true;
        }

        // 如果用户是 VIP, 在没有处理之前，切换音效需要 canSelect 为 false
        if (!AccountManager.getInstance().isUnlocked(item.getName()) &&
                !item.isVipLocked() &&
                AccountManager.getInstance().needsVip() &&
                !item.getName().equals(ResourceText.getString(R.string.voice_effect_title_original)) &&
                initialFileName != null) {
            // Applies only to effects that are neither unlocked nor marked locked, for an account
            // that still needs VIP, once a recording exists and the effect is not the original
            // voice. Further voice clicks then wait until the processed clip finishes playing.
            canSelect = false;
        }

        // An exact class match: a subclass of NormalEffectItem would take the else branch with
        // pitch and tempo of 50.
        if (item.getClass().equals(NormalEffectItem.class)) {
            NormalEffectItem nei = (NormalEffectItem) item;
            mPresenter.selectEffect(nei.getName(),
                    nei.getIcon(),
                    nei.getPitch(),
                    nei.getTempo(),
                    item.getBackgroundPath(),
                    item.getType());
        } else {
            mPresenter.selectEffect(item.getName(), item.getIcon(), 50, 50,
                    item.getBackgroundPath(), item.getType());
        }

        // Keeps the sliders in line with the item the presenter now holds as current.
        advancedView.setItem(mPresenter.getCurrentItem());

        // 选择会员音效时弹出解锁弹窗
        if (item.isVipLocked() && AccountManager.getInstance().needsVip()) {
            EventTracker.trackEvent("2004011", "变声器点击会员音效弹窗弹出");
            AdRetryState dialog = new AdRetryState(VoiceEffectsActivity.this,
                    "2004012",
                    "点击去解锁按钮", true);
            dialog.setListener(getNeedVipListener(true));
            dialog.show();
            return false;
        }

        // 播放音效
        player.stop();
        ToastUtil.showProgressToast(ResourceText.getString(R.string.voice_effects_toast_compositing));

        // The file check runs only after a recording; with no recording, initialFileName is null
        // and is passed on to processing as is.
        if (initialFileName != null) {
            String compositingPath = AudioFileManager.getRecodeFilePathWithExtension(initialFileName);
            File file = new File(compositingPath);
            if (!file.exists()) {
                ToastUtil.dismissToast();
                ToastUtil.showToast(R.string.voice_effects_toast_file_none);
                return false;
            }
        }

        canProfessionalPlay = true;
        // recodeFileName may already be the base name of an earlier professional result rather
        // than the raw recording.
        item.setRecordPath(recodeFileName);

        if (item.getClass().equals(NormalEffectItem.class)) {
            NormalEffectItem nei = (NormalEffectItem) item;
            currentSelectedEffectTitle = nei.getName();
            // On completion the output becomes the current file and plays with the chosen
            // background. If a professional task is still pending, canPlay is cleared so its
            // result is not played on top of this one.
            mPresenter.processAudio(nei.getPitch(),
                    nei.getTempo(),
                    initialFileName,
                    nei,
                    new AudioProcesser.OnProcessCompletedListener() {
                        @Override
                        public void onCompleted(String processedFileName) {
                            currentSelectedAudioFile = processedFileName;
                            ToastUtil.dismissToast();
                            playWithBackground(processedFileName);

                            if (!canSelectProfession) {
                                canPlay = false;
                            }
                        }
                    });
        } else if (item.getClass().equals(ProfessionalEffectItem.class)){
            // Refuses a second professional click while one is pending; the selection made above
            // is kept.
            if (!canSelectProfession) {
                ToastUtil.dismissToast();
                ToastUtil.showToast(ResourceText.getString(R.string.toast_professional_too_fast));
                return false;
            }

            // Cleared again in both callbacks below.
            canSelectProfession = false;

            ProfessionalEffectItem pei = (ProfessionalEffectItem) item;
            currentSelectedEffectTitle = pei.getName();
            mPresenter.processProfessionalAudio(50, 50, initialFileName, pei,
                    new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String path) {
                            canSelectProfession = true;

                            // Skips playback entirely when a normal effect finished while this
                            // task ran.
                            if (canPlay) {
                                ToastUtil.dismissToast();
                                File file = new File(path);
                                // A non-mp3 result is adopted as the new working recording:
                                // recodeFileName and currentSelectedAudioFile both point at it. An
                                // mp3 result is played but does not replace them.
                                if (!path.contains("mp3")) {
                                    recodeFileName = FileUtil.getFileBaseName(file.getPath());
                                    currentSelectedAudioFile =
                                            AudioFileManager.getRecodeFilePathWithExtension(FileUtil.getFileBaseName(file.getPath()));
                                }

                                playWithBackground(path);

                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            // Failure releases both gates so the user can pick again, and shows
                            // the exception message.
                            canSelectProfession = true;
                            ToastUtil.showToast(e.getMessage());
                            canSelect = true;
                        }
                    });
        }
        return true;
    }

    /**
     * Start begins the recording timer. Stop records the file name in both name fields before
     * playing the raw clip back. Finish cancels the timer and points currentSelectedAudioFile at
     * the recording.
     */
    private void initWaveLineRecoder() {
        mWaveLineRecoder = new WaveLineRecorder(this);
        mWaveLineRecoder.setOnRecordStateChangeListener(new WaveLineRecorder.RecordStateListener() {
            @Override
            public void onRecordStart() {
                startRecodeCount();
            }

            @Override
            public void onRecordStop(String fileName) {
                // Both fields get the same name; initialFileName stays the raw recording while
                // recodeFileName can later be replaced by a professional result.
                initialFileName = recodeFileName = mWaveLineRecoder.getRecordFileName();
                player.play(fileName);
            }

            @Override
            public void onRecordFinish(File file) {
                stopRecodeCount();
                currentSelectedAudioFile =
                        AudioFileManager.getRecodeFilePathWithExtension(mWaveLineRecoder.getRecordFileName());
            }
        });
    }

    /**
     * Stops playback and zeroes the time display before cancelling the recorder and deleting the
     * recording files, so nothing keeps playing a deleted file.
     */
    private void onCancelRecodButtonClick() {
        resetRecordStatus();
        mWaveLineRecoder.cancel();
        AudioFileManager.clearRecodeFile();
    }

    /**
     * Without record permission it asks through the presenter and returns without touching the
     * recorder. Otherwise it toggles: if idle it starts the animation and recorder; if recording
     * it shows the "record again" state, zeroes the timer display and stops the recorder.
     */
    private void onStartRecodeButtonClick() {
        RxPermissions rxPermissions = new RxPermissions(this);

        if (!PermissionUtils.hasRecordPermission(rxPermissions)) {
            mPresenter.requestPermission(this, Message.create(this));
            return;
        }

        if (!mWaveLineRecoder.isRecording()) {
            pathAnimView.setVisibility(View.VISIBLE);
            pathAnimView.startAnimation(limitRecordTime);
            rcbRecordEffects.setText(R.string.record_effects_completed);
            rcbRecordEffects.setColorNormal(Color.parseColor("#FFFFFF"));
            rcbRecordEffects.setTextColor(Color.parseColor("#222222"));
            rcbREC.setColorNormal(Color.parseColor("#00BFFE"));
            rcbREC.setTextColor(Color.parseColor("#00442F"));
            mWaveLineRecoder.setMaxDuration(60000);
            mWaveLineRecoder.start();
        } else {
            pathAnimView.setVisibility(View.GONE);
            rcbRecordEffects.setText(R.string.again_record_effects);
            rcbRecordEffects.setColorNormal(Color.parseColor("#FF6A6A"));
            rcbRecordEffects.setTextColor(Color.parseColor("#FFFFFF"));
            timerNumber = 0;
            timeTextView.setText(TimeUtils.formatTime(timerNumber));
            mWaveLineRecoder.stop();
        }
    }

    /**
     * A null path falls back to the recording when one exists, else to the default voice. The
     * counter is reset before playing.
     */
    private void playAudio(@Nullable String audioPath) {
        player.stop();

        if (audioPath == null) {
            if (recodeFileName == null) {
                currentSelectedAudioFile = defaultFilePath;
            } else {
                currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(recodeFileName);
            }

        } else {
            currentSelectedAudioFile = audioPath;
        }

        timerNumber = 0;
        player.play(currentSelectedAudioFile);
    }

    /**
     * Stops the old background stream first. A new one is only loaded here; it starts in the
     * SoundPool load listener, so the voice can begin before the background. A null audioFile
     * falls back to the raw recording.
     */
    private void playWithBackground(String audioFile) {
        soundPoolStop();

        int backgroundPos = backgroundAdapter.getSelectedPosition();

        // Position 0 of the background grid means no background.
        if (backgroundPos != 0) {
            soundPoolPlay(FileUtil.getCacheFile(getBaseContext(),
                    mPresenter.getBackgroundPath(backgroundPos)).getAbsolutePath());
        }

        // 如果没有选择音效，播放自己录音的内容
        if (audioFile == null) {
            audioFile = AudioFileManager.getRecodeFilePathWithExtension(initialFileName);
        }

        currentSelectedAudioFile = audioFile;
            player.play(audioFile);


    }

    /**
     * If buildFavoritePath returns null, the dialog stays open. If the rename succeeds, the new name is
     * saved to favorites. Either way the dialog closes after that.
     */
    private void renameSaveFavorite(String originName) {
        if (mPresenter == null) {
            return;
        }

        final RenameDialog dialog = new RenameDialog(this);
        dialog.setListener(new RenameDialog.RenameListener() {
            @Override
            public void onRename(String newName) {
                String fileName = mPresenter.buildFavoritePath(newName);
                if (fileName == null) {
                    return;
                }

                // originName is a full path, either currentSelectedAudioFile or a fresh mix, so
                // the rename moves that file to the favorite path.
                if (FileUtil.renameFile(originName, fileName)) {
                    AudioFileManager.saveAudioToFavorite(fileName);
                    // moved back, so the clip stays where share, save and the effects look for it
                    FileUtil.renameFile(fileName, originName);
                    dialog.dismiss();
                } else {
                    ToastUtil.showToast(ResourceText.getString(R.string.toast_rename_error));
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Stops playback and shows a zeroed time display.
     */
    private void resetRecordStatus() {
        player.stop();
        timerNumber = 0;
        timeTextView.setText(TimeUtils.formatTime(timerNumber));
    }

    /**
     * Same toggle as onStartRecodeButtonClick, without the permission check and with a different
     * REC colour.
     */
    private void startRecode() {
        if (!mWaveLineRecoder.isRecording()) {
            pathAnimView.setVisibility(View.VISIBLE);
            pathAnimView.startAnimation(limitRecordTime);
            rcbRecordEffects.setText(R.string.record_effects_completed);
            rcbRecordEffects.setColorNormal(Color.parseColor("#FFFFFF"));
            rcbRecordEffects.setTextColor(Color.parseColor("#222222"));
            rcbREC.setColorNormal(Color.parseColor("#12DF9E"));
            rcbREC.setTextColor(Color.parseColor("#00442F"));
            mWaveLineRecoder.setMaxDuration(60000);
            mWaveLineRecoder.start();
        } else {
            pathAnimView.setVisibility(View.GONE);
            rcbRecordEffects.setText(R.string.again_record_effects);
            rcbRecordEffects.setColorNormal(Color.parseColor("#FF6A6A"));
            rcbRecordEffects.setTextColor(Color.parseColor("#FFFFFF"));
            timerNumber = 0;
            timeTextView.setText(TimeUtils.formatTime(timerNumber));
            mWaveLineRecoder.stop();
        }
    }

    /**
     * Builds one timer per recording. A null recordTimerRunnable means no timer, and only then is
     * the limit toast shown. The first run has no delay. With a limit of 30, run k at about k-1
     * seconds sets timerNumber to k, so the 30th run, about 29 s in, forces the stop.
     */
    private void startRecodeCount() {
        // Reset even when a timer is already scheduled, because a second timer is not built in
        // that case.
        timerNumber = 0;

        if (recordTimerRunnable == null) {
            ToastUtil.showToast(String.format(ResourceText.getString(R.string.voice_effects_toast_limit_seconds), limitRecordTime));

            recordTimerRunnable = new Runnable() {
                @Override
                public void run() {
                    timerNumber += 1;
                    if (timerNumber >= limitRecordTime) {
                        forceStopRecord();
                    } else {
                        timeTextView.setText(TimeUtils.formatTime(timerNumber));
                        mHandler.postDelayed(this, 1000);
                    }
                }
            };

            // Zero delay, so the first tick runs on the next pass of the handler's queue.
            mHandler.postDelayed(recordTimerRunnable, 0);
        }
    }

    /**
     * Puts the button into the "record again" state and stops the recorder. It does not remove
     * recordTimerRunnable; the runnable simply stops reposting itself, and stopRecodeCount clears
     * the field from onRecordFinish.
     */
    public void forceStopRecord(){
        timerNumber = 0;
        rcbREC.setColorNormal(Color.parseColor("#CACACA"));
        rcbREC.setTextColor(Color.parseColor("#999999"));
        timeTextView.setText(TimeUtils.formatTime(timerNumber));

        rcbRecordEffects.setText(R.string.again_record_effects);
        rcbRecordEffects.setColorNormal(Color.parseColor("#FF6A6A"));
        rcbRecordEffects.setTextColor(Color.parseColor("#FFFFFF"));

        mWaveLineRecoder.stop();
        pathAnimView.setVisibility(View.GONE);
    }

    /**
     * Nulling the field lets the next recording build a fresh timer and show the limit toast
     * again.
     */
    private void stopRecodeCount() {
        mHandler.removeCallbacks(recordTimerRunnable);
        recordTimerRunnable = null;
    }


    /**
     * Type 1 shows the permission toast; types 2 and 3 reload the male or female grid from the
     * presenter's current lists; other types are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.type){
            case 1:
                showMessage(ResourceText.getString(R.string.voice_effects_toast_permission));
                break;
            case 2:
                maleAdapter.updateData(mPresenter.getMaleItems());
                break;
            case 3:
                femaleAdapter.updateData(mPresenter.getFemaleItems());
                break;
            default:
                break;
        }
    }


    /**
     * Called once from onCreate. The presenter comes first since the adapters and advanced view
     * read from it, and initWaveLineRecoder comes last because its callbacks use the player and
     * handler built here.
     */
    public void initView() {
        mPresenter = new EffectsPresenter(this, new RxPermissions(this));
        titleText = findViewById(R.id.tv_page_title);
        advancedView = findViewById(R.id.view_adjust_attribute);
        rcbRecordEffects = findViewById(R.id.bcb_effects_record);
        rcbREC = findViewById(R.id.showREC);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
        btnMale = findViewById(R.id.btn_male);
        btnFemale = findViewById(R.id.btn_female);

        advancedView.setEffectsChangeListener(this);
        advancedView.setItem(mPresenter.getCurrentItem());
        // The volume slider is hidden, which matches onVolumeChange doing nothing.
        advancedView.setVolumeSeekBarVisibility(false);

        // 观察者模式
        btnFemale.setOnClickListener(this);
        btnMale.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        rcbRecordEffects.setOnClickListener(this);

        timeTextView = findViewById(R.id.tv_voice_effects_time);
        timeTextView.setText(R.string.cleae_time_count);

        pathAnimView = findViewById(R.id.spa_btn_ani);

        // 男声音效
        GridLayoutManager lm = new GridLayoutManager(this, 4);
        maleView = findViewById(R.id.effects_male);
        maleAdapter = new EffectAdapter(this,
                mPresenter.getMaleItems(),
                maleListener);

        maleView.setAdapter(maleAdapter);
        maleView.setLayoutManager(lm);
        maleView.setNestedScrollingEnabled(false);

        // 女声音效
        GridLayoutManager fm = new GridLayoutManager(this, 4);
        femaleView = findViewById(R.id.effects_female);
        femaleAdapter = new EffectAdapter(this, mPresenter.getFemaleItems(), femaleListener);
        femaleView.setAdapter(femaleAdapter);
        femaleView.setLayoutManager(fm);
        femaleView.setNestedScrollingEnabled(false);

        // 环境音效
        GridLayoutManager gm = new GridLayoutManager(this, 4);
        backgroundView = findViewById(R.id.background_grid);
        backgroundAdapter = new EffectAdapter(this,
                mPresenter.getBackgroundItems(), backgroundListener);

        backgroundView.setAdapter(backgroundAdapter);
        backgroundView.setLayoutManager(gm);
        backgroundView.setNestedScrollingEnabled(false);

        player = new AudioPlayer();
        player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onCompleted(boolean completed) {
                // On completion the playback timer is removed and nulled, the counter reset and
                // the background stopped. The ad check runs only for an effect other than the
                // original voice, after a recording exists and when completed is true.
                canPlay = true;
                mHandler.removeCallbacks(playTimerRunnable);
                playTimerRunnable = null;

                timerNumber = 0;
                soundPoolStop();

                if (currentSelectedEffectTitle != null &&
                        !currentSelectedEffectTitle.equals(
                                ResourceText.getString(R.string.float_origin_effect))) {

                    if ((initialFileName != null) &&
                            completed &&
                            (currentSelectedEffectTitle != null)) {
                        isEffectsNeedAD();
                    }
                }
            }

            @Override
            public void onStart() {
                // A timer is built only if none is scheduled, so a new playback that starts before
                // the last one completed keeps counting on the same timer.
                if (playTimerRunnable== null) {
                    playTimerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            timerNumber += 1;
                            timeTextView.setText(TimeUtils.formatTime(timerNumber));
                            mHandler.postDelayed(this, 1000);
                        }
                    };
                    mHandler.postDelayed(playTimerRunnable, 0);
                }
            }
        });

        // The resource string is treated as a path and resolved through the cache directory below.
        defaultFile = new File(ResourceText.getString(R.string.default_voice));

        defaultFilePath = FileUtil.getCacheFile(MainApplication.getInstance().getBaseContext(),
                defaultFile.getPath()).getAbsolutePath();

        mHandler = new Handler();

        if (soundPool == null) {
            // Up to 100 streams on the music stream; the listener is attached before any load so
            // each finished load starts playing.
            soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                    // Plays the loaded background at half volume on both channels, repeating it 20
                    // more times, and keeps the stream ID for soundPoolStop.
                    soundPoolStreamID =
                            soundPool.play(soundPoolID, 0.5f, 0.5f, 1, 20, 1f);
                }
            });
        }
        initWaveLineRecoder();
    }

    /**
     * canSelect is released before either early return, so a finished playback always unblocks
     * voice clicks. The try-out ad opens only for an effect not unlocked on an account that needs
     * VIP.
     */
    public void isEffectsNeedAD() {
        canSelect = true;  // 充当缓冲标志位

        if (isEffectsNeedADShowing) {
            return;
        }

        if (!AccountManager.getInstance().isUnlocked(currentSelectedEffectTitle) && AccountManager.getInstance().needsVip()) {
            Intent intent = new Intent(VoiceEffectsActivity.this,
                    VoiceEffectsAdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", currentSelectedEffectTitle);
            bundle.putString("positionId", "3008");
            bundle.putString("description", "变声器板块试听音效");
            intent.putExtras(bundle);
            startActivityForResult(intent, 111);
            isEffectsNeedADShowing = true;
        }
    }

    /**
     * Code 111, from either launch path, clears the ad flag and reopens the unlock dialog in its
     * non-item mode. Code 112 shows the dialog made just before that launch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");
        if (requestCode == 111) {
            isEffectsNeedADShowing = false;
            AdRetryState dialog = new AdRetryState(this,
                    "2004012",
                    "点击去解锁按钮", true);
            dialog.setListener(getNeedVipListener(false));
            dialog.show();
        } else if (requestCode == 112) {
            successDialog.show();
        }
    }

    /**
     * The player is stopped after super so leaving the screen does not leave audio running.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (player != null) {
            player.stop();
        }
        dismiss();
    }

    /**
     * The background position and item are read before the switch for every button, including
     * those that do not use them.
     */
    @Override
    public void onClick(View view) {
        backgroundSelectedPosition = backgroundAdapter.getSelectedPosition();
        EffectItem backgroundItem = mPresenter.getBackgroundItem(backgroundSelectedPosition);

        switch (view.getId()) {
            case R.id.btn_male:
                // 男性音效按钮
                EventTracker.trackEvent("2004004", "点击男声音效按钮");
                maleView.setVisibility(View.VISIBLE);
                femaleView.setVisibility(View.GONE);
                btnMale.setBackgroundResource(R.drawable.bg_border_radius_17_theme);
                btnFemale.setBackground(null);
                btnFemale.setTextColor(Color.parseColor("#666666"));
                btnMale.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case R.id.btn_female:
                // 女性音效按钮
                EventTracker.trackEvent("2004005", "点击女声音效按钮");
                maleView.setVisibility(View.GONE);
                femaleView.setVisibility(View.VISIBLE);
                btnFemale.setBackgroundResource(R.drawable.bg_border_radius_17_theme);
                btnMale.setBackground(null);
                btnFemale.setTextColor(Color.parseColor("#FFFFFF"));
                btnMale.setTextColor(Color.parseColor("#666666"));

                break;
            case R.id.btn_share:
                // 分享按钮
                EventTracker.trackEvent("2004010", "变声器点击分享按钮");
                String file = currentSelectedAudioFile;

                // 首先验证
                if (initialFileName == null) {
                    ToastUtil.showToast(R.string.voice_effects_toast_first_do);
                    return;
                }

                // With no background the current file is shared directly. With one, an existing
                // mix file is reused; otherwise a mix is built and shared when it completes.
                if (backgroundSelectedPosition == 0) {
                    if (file == null) {
                        ToastUtil.showToast(R.string.voice_effects_toast_unchoose_effects);
                        return;
                    }
                    new ShareAppDialog(this, file).show();
                } else {
                    String mixFile = AudioFileManager.getBackgroundMixFilePath(
                            FileUtil.getFileBaseName(currentSelectedAudioFile), backgroundItem.getName()) +
                            AudioFileManager.getDefAudioExtension();

                    if (FileUtil.exists(mixFile)) {
                        new ShareAppDialog(this, mixFile).show();
                    } else {
                        createMixAudio(backgroundItem.getName(),
                                backgroundItem.getBackgroundPath(),
                                new SuccessCallback() {
                                    @Override
                                    public void onSuccess(String fileName) {
                                        new ShareAppDialog(VoiceEffectsActivity.this, fileName).show();
                                    }
                                });
                    }
                }

                break;

            case R.id.btn_save:
                EventTracker.trackEvent("2004009", "变声器点击保存按钮");
                // 保存按钮

                // 首先验证
                if (initialFileName == null) {
                    ToastUtil.showToast(R.string.voice_effects_toast_first_do);
                    return;
                }

                // With no background the favorite path is derived from the current file's base
                // name; if it already exists a toast is shown instead of the rename dialog.
                if (backgroundSelectedPosition == 0) {
                    String saveFilePath = AudioFileManager.getFavoriteFilePath() + "/" +
                            FileUtil.getFileBaseName(currentSelectedAudioFile) +
                            AudioFileManager.getDefAudioExtension();
                    if (FileUtil.exists(saveFilePath)) {
                        ToastUtil.showToast(R.string.voice_effectd_mix_file_is_already_exist);
                    } else {
                        renameSaveFavorite(currentSelectedAudioFile);
                    }
                } else {
                    // With a background, the mix name is checked in favorites; if absent a new mix
                    // is made and passed to the rename dialog.
                    String mixedAudioName = AudioFileManager.getBackgroundMixFile(
                            FileUtil.getFileBaseName(currentSelectedAudioFile),
                            backgroundItem.getName()) + AudioFileManager.getDefAudioExtension();
                    String saveFilePath = AudioFileManager.getFavoriteFilePath(mixedAudioName);
                    if (FileUtil.exists(saveFilePath)) {
                        ToastUtil.showToast(R.string.voice_effectd_mix_file_is_already_exist);
                    } else {
                        createMixAudio(backgroundItem.getName(),
                                backgroundItem.getBackgroundPath(), new SuccessCallback() {
                                    @Override
                                    public void onSuccess(String fileName) {
                                        renameSaveFavorite(fileName);
                                    }
                                });
                    }
                }
                break;

            // The record button is a three-state control keyed on its text: "begin" clears old
            // output and starts a new recording with all grids reset to position 0, "completed"
            // stops the recording, and "again" returns to "begin" without recording.
            case R.id.bcb_effects_record:
                // 录音按钮
                if (rcbRecordEffects.getText().equals(ResourceText.getString(R.string.begin_effect))) {
                    // Clears a pending professional lock and old processed files, and cancels any
                    // previous recording, before starting.
                    canSelectProfession = true;
                    AudioFileManager.clearProcessFile();
                    onCancelRecodButtonClick();
                    onStartRecodeButtonClick();
                    maleAdapter.setSelectedPosition(0);
                    femaleAdapter.setSelectedPosition(0);
                    backgroundAdapter.setSelectedPosition(0);
                } else if (rcbRecordEffects.getText().equals(ResourceText.getString(R.string.record_effects_completed))) {
                    // Set before stopping so the raw playback that follows is treated as the
                    // original voice and skips the ad check.
                    currentSelectedEffectTitle = ResourceText.getString(R.string.float_origin_effect);
                    onStartRecodeButtonClick();
                    rcbREC.setColorNormal(Color.parseColor("#CACACA"));
                    rcbREC.setTextColor(Color.parseColor("#999999"));
                } else if (rcbRecordEffects.getText().equals(ResourceText.getString(R.string.again_record_effects))) {
                    // Only resets the display and grids; the next press on "begin" does the actual
                    // recording.
                    timeTextView.setText(R.string.cleae_time_count);
                    player.stop();
                    rcbRecordEffects.setText(R.string.begin_effect);
                    rcbRecordEffects.setColorNormal(Color.parseColor("#00BFFE"));
                    rcbRecordEffects.setTextColor(Color.parseColor("#FFFFFF"));
                    maleAdapter.setSelectedPosition(0);
                    femaleAdapter.setSelectedPosition(0);
                    backgroundAdapter.setSelectedPosition(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the layout before initView so its findViewById calls find the views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);

        findViewById(R.id.package_detail_left_button).setOnClickListener(this::onBackClick);
        findViewById(R.id.tv_detail_right_button).setOnClickListener(this::onHelpClick);

        initView();
    }

    /**
     * Stops recording, releases the player and SoundPool, and deletes the processed and recorded
     * files, so nothing survives the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWaveLineRecoder != null) {
            mWaveLineRecoder.stop();
        }

        player.release();

        soundPoolRelease();

        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();
    }

    /**
     * Writes the new pitch into the presenter's current item and reprocesses recodeFileName, which
     * may be an earlier professional output; playWithBackground then updates
     * currentSelectedAudioFile.
     */
    @Override
    public void onPitchChange(int pitch) {
        mPresenter.getCurrentItem().setPitch(pitch);
        mPresenter.processAudio(
                mPresenter.getCurrentItem().getPitch(),
                mPresenter.getCurrentItem().getTempo(),
                recodeFileName,
                mPresenter.getCurrentItem(),
                new AudioProcesser.OnProcessCompletedListener() {
                    @Override
                    public void onCompleted(String fileName) {
                        playWithBackground(fileName);
                    }
                });
    }

    /**
     * Refreshes user info on every resume and redraws both voice grids when it arrives, so items
     * are drawn against the new account state.
     */
    @Override
    public void onResume() {
        super.onResume();
        NetWork.requestUserInfo(new UserInfoCallback() {
            @Override
            public void onComplete() {
                if (maleAdapter != null) { maleAdapter.notifyDataSetChanged(); }
                if (femaleAdapter != null) { femaleAdapter.notifyDataSetChanged(); }
            }
        });
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        EventTracker.trackEvent("2004008", "点击变声器使用教程按钮");
        TutorialDialog dialog = new TutorialDialog(this);
        dialog.show();
    }

    /**
     * Saves the current settings as a named effect. The name is written into the current item
     * before the availability check, so a rejected name still stays on the item.
     */
    @Override
    public void onSaveButtonClick(View view) {
        if (mPresenter.getCurrentItem() == null) {
            ToastUtil.showToast(R.string.voice_effects_toast_unchoose_effects2);
            return;
        }

        String defaultName = mPresenter.getDefaultSaveName();

        SaveNameDialog nameDialog = new SaveNameDialog(this,
                defaultName);

        nameDialog.setListener(new SaveNameDialog.NameInputListener() {
            @Override
            public void onNameInput(String name) {
                NormalEffectItem currentItem = mPresenter.getCurrentItem();
                currentItem.setName(name);

                if (mPresenter.isNameAvailable(name, currentItem.getType())) {
                    mPresenter.saveEffect(currentItem, Message.create(VoiceEffectsActivity.this));
                } else {
                    ToastUtil.showToast(R.string.voice_effects_toast_has_name);
                }

            }
        });

        nameDialog.show();
    }

    /**
     * Same path as onPitchChange, but for tempo.
     */
    @Override
    public void onTempoChange(int tempo) {
        mPresenter.getCurrentItem().setTempo(tempo);
        mPresenter.processAudio(
                mPresenter.getCurrentItem().getPitch(),
                mPresenter.getCurrentItem().getTempo(),
                recodeFileName,
                mPresenter.getCurrentItem(),
                new AudioProcesser.OnProcessCompletedListener() {
                    @Override
                    public void onCompleted(String fileName) {
                        playWithBackground(fileName);
                    }
                });
    }

    /**
     * Left empty; the volume slider is hidden in initView.
     */
    @Override
    public void onVolumeChange(int value) {

    }


    /**
     * Stops the held stream but keeps its ID; only soundPoolPlay and soundPoolRelease zero it.
     */
    public void soundPoolStop() {
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
        }
    }

    /**
     * Zeroes the stream ID so a stop before the new load completes does nothing; the new stream
     * starts in the load listener.
     */
    public void soundPoolPlay(String backgroundFileName) {
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
            soundPoolStreamID = 0;
        }
        soundPoolID = soundPool.load(backgroundFileName, 1);
    }

    /**
     * Runs from onDestroy; after release the pool cannot be used again.
     */
    public void soundPoolRelease() {
        soundPoolStop();

        if (soundPool != null) {
            soundPool.release();
            soundPoolStreamID = 0;
        }
    }

    /**
     * Mixes the current clip with the cached background file on TaskExecutor, saving under a path
     * built from the clip's base name and the background title. A non-null result is passed to the
     * callback; a failure dismisses the progress toast and shows the message.
     */
    public void createMixAudio(String backgroundTitle,
                               String backgroundPath,
                               @Nullable SuccessCallback callback) {
        // 创建混合文件
        File backgroundFile = FileUtil.getCacheFile(getBaseContext(), backgroundPath);
        // Captured now, so a clip picked while the mix runs does not change the inputs or output
        // path.
        String currentAudioFile = currentSelectedAudioFile;
        String backgroundFilePath = backgroundFile.getAbsolutePath();
        String fileBaseName = FileUtil.getFileBaseName(currentAudioFile);
        String savedFilePath = AudioFileManager.getBackgroundMixFilePath(fileBaseName, backgroundTitle);
        TaskStatus task = new AudioMixTask(
                savedFilePath,
                currentAudioFile, backgroundFilePath);

        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    ToastUtil.dismissToast();
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtil.dismissToast();
                ToastUtil.showToast(e.getMessage());
            }
        });

        TaskExecutor.getInstance().execute(task);
        // The progress toast is shown after queueing; the task callbacks dismiss it.
        ToastUtil.showProgressToast(ResourceText.getString(R.string.processing));
    }
}
