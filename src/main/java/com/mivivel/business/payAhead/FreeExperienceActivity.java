/*
 * Lets a user record a short voice take, hear it back, then replay it through effects picked from
 * a two-column grid. The record button starts or stops the recorder. The recorder's start callback
 * launches a one-second counter on mHandler that forces a stop after about 29 seconds. Its stop
 * callback saves the file name and plays the take. Tapping an effect passes that saved name, with
 * the effect's pitch and tempo, to EffectsPresenter and plays the processed result. onDestroy
 * stops the recorder, counter and player and clears the recorded and processed files.
 */
package com.mivivel.business.payAhead;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.Message;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.audio.AudioProcesser;
import com.tbruyelle.rxpermissions2.RxPermissions;

import core.app.util.DisplayUtil;
import app.dialog.LoadingUtils;
import com.mivivel.core.VoiceEffectsView;
import app.voice.business.effect.NormalEffectItem;
import com.mivivel.feature.effect.EffectsPresenter;
import app.core.resource.ResourceText;
import app.core.util.ToastUtil;
import app.core.util.PermissionUtils;
import com.mivivel.view.record.WaveLineRecorder;

import java.io.File;
import java.util.Objects;

public class FreeExperienceActivity extends BaseActivity implements VoiceEffectsView, View.OnClickListener {
    private ImageView ivRecord;
    private RecyclerView rvFree;
    private FreeEffectAdapter adapter;
    private AudioPlayer player;//播放器
    private Handler mHandler;
    private WaveLineRecorder mWaveLineRecoder;//录音控制类
    private TextView tvStatus;
    /**
     * Ticks counted by mTimeTextRunnable in the current take; reset to 0 on each start and on a
     * forced stop.
     */
    private int timerNumber;
    /**
     * Set by onRecordStop from the recorder; every effect click processes this file, so a new take
     * replaces what the effects act on.
     */
    private String recodeFileName;
    /**
     * Non-null only while a counter is posted; startRecodeCount checks it so a second counter is
     * never posted.
     */
    private Runnable mTimeTextRunnable;
    private EffectsPresenter presenter;



    @Override
    public void showLoading() {LoadingUtils.showLoading(this);}

    @Override
    public void hideLoading() {LoadingUtils.hideLoading(this);}

    @Override
    public void showMessage(@NonNull String message) {ToastUtil.showToast(message);}

    @Override
    public void handleMessage(@NonNull Message message) {
        Objects.requireNonNull(message);
        // Type 1 is the only message acted on; any other type is ignored.
        if (message.type == 1) {
            showMessage(ResourceText.getString(R.string.voice_effects_toast_permission));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_experience);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.free_experience);
        // The presenter must exist before the adapter, which is filled from its effect list.
        presenter = new EffectsPresenter(this,new RxPermissions(this));
        rvFree = findViewById(R.id.rv_free);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvFree.setLayoutManager(staggeredGridLayoutManager);
        adapter = new FreeEffectAdapter(this);
        adapter.setData(presenter.getEffectList());
        adapter.setListener(listener);
        rvFree.setAdapter(adapter);
        ivRecord = findViewById(R.id.iv_record_status);
        tvStatus = findViewById(R.id.tv_status);
        ivRecord.setOnClickListener(this);
        player = new AudioPlayer();
        // Created in onCreate on the main thread, so counter ticks run on the UI thread and may
        // change views.
        mHandler = new Handler();
        // Set up last because the recorder callbacks use player and mHandler.
        initWaveLineRecoder();
    }

    private void initWaveLineRecoder() {
        mWaveLineRecoder = new WaveLineRecorder(this);
        //录音状态监听
        mWaveLineRecoder.setOnRecordStateChangeListener(new WaveLineRecorder.RecordStateListener() {

            @Override
            public void onRecordStart() {
                startRecodeCount();
            }

            @Override
            public void onRecordStop(String file) {
                // The name is read from the recorder for later effect processing, while the
                // callback's file is played at once.
                recodeFileName = mWaveLineRecoder.getRecordFileName();
                player.play(file);
            }

            // Reported after every take, whether the counter or the user stopped it, so the next
            // start posts a fresh counter.
            @Override
            public void onRecordFinish(File file) {
                stopRecodeCount();
            }
        });
    }

    private FreeEffectAdapter.OnItemClickListener listener = new FreeEffectAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(NormalEffectItem effectItem, int position) {
            // Effects are processed only between takes; during a take a recording toast is shown
            // instead.
            if(!mWaveLineRecoder.isRecording()){
                adapter.setSelectedPosition(position);
                ToastUtil.showProgressToast(ResourceText.getString(R.string.voice_effects_toast_compositing));
                presenter.processAudio(effectItem.getPitch(), effectItem.getTempo(), recodeFileName,effectItem, new AudioProcesser.OnProcessCompletedListener() {
                    @Override
                    public void onCompleted(String destFileName) {
                        // Closes the progress toast opened before processAudio, then plays the
                        // processed file.
                        ToastUtil.dismissToast();
                        player.play(destFileName);
                    }
                });
            }else{
                ToastUtil.showToast(ResourceText.getString(R.string.toast_free_experience_recording));
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_record_status:
                onStartRecodeButtonClick();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWaveLineRecoder != null) {
            mWaveLineRecoder.stop();
        }
        // Removes any pending tick so forceStopRecord cannot run after the screen is destroyed.
        stopRecodeCount();

        player.release();

        // Recorded and processed audio are both deleted when the screen goes away.
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
    }

    private void onStartRecodeButtonClick() {
        // Without record permission the presenter asks for it and nothing else happens;
        // handleMessage shows a toast for a type 1 message.
        if (!PermissionUtils.hasRecordPermission(new RxPermissions(this))) {
            presenter.requestPermission(this, Message.create(this));
            return;
        }
        // Playback is stopped in both branches so it does not overlap a new take or a manual stop.
        player.stop();
        if (!mWaveLineRecoder.isRecording()) {
            mWaveLineRecoder.prepare();
            // -1 clears the effect highlight, since no effect has been applied to the new take
            // yet.
            adapter.setSelectedPosition(-1);
            tvStatus.setText(R.string.free_experience_click_finish);
            tvStatus.setTextColor(getResources().getColor(R.color.colorFreeWord));
            Glide.with(this)
                    .load(R.drawable.free_recording)
                    .placeholder(R.drawable.free_recording)
                    .override(DisplayUtil.dp2px(80))
                    .into(ivRecord);
            // The recorder's own limit is 60 s, but the tick counter stops the take before that.
            mWaveLineRecoder.setMaxDuration(60 * 1000);
            mWaveLineRecoder.start();
        } else {
            tvStatus.setText(R.string.float_click_record);
            tvStatus.setTextColor(getResources().getColor(R.color.colorWhite));
            ivRecord.setImageResource(R.drawable.ic_free_experience_normal);
            // Manual stop; playback and counter cleanup are left to onRecordStop and
            // onRecordFinish.
            mWaveLineRecoder.stop();
        }
    }

    private void startRecodeCount(){
        // Reset before the null check, so a counter that is still posted starts its count again.
        timerNumber = 0;
        if(mTimeTextRunnable == null){
            ToastUtil.showToast(R.string.voice_effects_toast_limit_30);
            mTimeTextRunnable = new Runnable() {
                @Override
                public void run() {
                    timerNumber++;
                    int t = timerNumber;
                    if (t < 30) {
                        mHandler.postDelayed(this, 1000);
                    } else {
                        forceStopRecord();
                    }
                }
            };
            // The first tick runs at once: timerNumber is 1 at 0 s, 2 at 1 s, and reaches 30 at
            // about 29 s, where t < 30 fails and forceStopRecord runs.
            mHandler.postDelayed(mTimeTextRunnable, 0);
        }
    }

    private void stopRecodeCount(){
        // Removing the pending tick before clearing the field stops the old counter, so the next
        // startRecodeCount builds a fresh one.
        mHandler.removeCallbacks(mTimeTextRunnable);
        mTimeTextRunnable = null;
    }

    /**
     * 达到最大录音时长，强制停止录音
     */
    public void forceStopRecord(){
        // Resets the same status text, colour and icon as the manual-stop branch of
        // onStartRecodeButtonClick.
        timerNumber = 0;
        mWaveLineRecoder.stop();
        tvStatus.setText(R.string.float_click_record);
        tvStatus.setTextColor(getResources().getColor(R.color.colorWhite));
        ivRecord.setImageResource(R.drawable.ic_free_experience_normal);
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The player is stopped after the default back handling, then dismiss() is called.
        super.onBackPressed();
        if (player != null) {
            player.stop();
        }
        dismiss();
    }
}
