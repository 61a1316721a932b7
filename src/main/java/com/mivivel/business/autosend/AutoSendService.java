/*
 * Each start command stops any playback, opens the target app, and restarts the countdown on the
 * main handler with the new file and voice id. A start without a file path or a launchable target
 * stops only that start id. The player is created on first use and released in onDestroy.
 */
package com.mivivel.business.autosend;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jyvoice.elite.R;
import com.mivivel.business.audio.AudioPlayer;

import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;
import app.voice.module.collect.util.DownloadCollectVoiceUtil;
import core.app.util.ShareAppUtil;

/**
 * Sends a voice into another app: opens the target app (ShareAppUtil), counts down the float
 * delay so the user can hold that app's voice button, then plays "filepath" aloud (hence the
 * callers' louder-volume toast). A finished play of a package voice ("voiceId") is counted on the
 * server, as the float window does.
 */
public class AutoSendService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioPlayer player;
    private String filePath;
    private int voiceId;
    /**
     * Seconds still to count before playing.
     */
    private int remaining;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // For example, with a delay of 3 the toasts show 3, 2 and 1 one second apart, and the
            // fourth run plays, about three seconds after the start.
            if (remaining > 0) {
                ToastUtil.showToast(getString(R.string.auto_send_countdown, remaining));
                remaining--;
                handler.postDelayed(this, 1000);
            } else {
                player.play(filePath);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String target = ShareAppUtil.getTargetPackage();
        Intent launch = target == null ? null : getPackageManager().getLaunchIntentForPackage(target);
        // Only a missing or non-launchable target app gets a toast; a missing intent or path stops
        // silently.
        if (intent == null || intent.getStringExtra("filepath") == null || launch == null) {
            if (launch == null) ToastUtil.showToast(R.string.toast_app_not_installed);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (player == null) {
            player = new AudioPlayer();
            player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCompleted(boolean finishedNormally) {
                    // Only a play that ran to its end with a nonzero voice id is counted; voiceId
                    // is cleared after every completion, so a later stop can never count it.
                    if (finishedNormally && voiceId != 0) {
                        new DownloadCollectVoiceUtil(AutoSendService.this).updateCount(2, voiceId, () -> {
                        });
                    }
                    voiceId = 0;
                }
            });
        }
        // Stopping first matters: its onCompleted(false) resets voiceId, and the new id is read
        // only after that.
        player.stop();
        filePath = intent.getStringExtra("filepath");
        voiceId = intent.getIntExtra("voiceId", 0);
        // Needed to start an activity from a service context.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launch);
        // Removes any pending countdown so that two countdowns never run at once.
        handler.removeCallbacks(countdown);
        remaining = PrefsUtil.getDelayTime();
        handler.post(countdown);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(countdown);
        // release stops playback with the listener detached, so no onCompleted fires during
        // teardown.
        if (player != null) player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
