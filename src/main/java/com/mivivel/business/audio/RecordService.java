/*
 * A start command enters the foreground with a low-importance notification, then creates one
 * WaveLineRecorder and starts it unless it is already recording. A stop command ends the recording
 * and leaves the foreground, but the service itself is not stopped. onDestroy stops the recorder
 * as well. A null intent or any other command changes nothing.
 */
package com.mivivel.business.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.jyvoice.elite.R;
import com.mivivel.view.record.WaveLineRecorder;

/**
 * Records the microphone for the floating window while other apps are in front: a foreground
 * service of type microphone. Extras: "command" = "start" (with "fileName", the take's bare name)
 * or "stop".
 */
public class RecordService extends Service {

    private static final String CHANNEL = "record";
    private WaveLineRecorder recorder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as no command.
        String command = intent == null ? null : intent.getStringExtra("command");
        if ("start".equals(command)) {
            // The foreground is entered before recording starts, so the microphone is only opened
            // while the service is in the foreground.
            goForeground();
            if (recorder == null) {
                recorder = new WaveLineRecorder(this);
            }
            // A second start during a take keeps the running take and ignores its file name.
            if (!recorder.isRecording()) {
                recorder.setRecordFileName(intent.getStringExtra("fileName"));
                recorder.start();
            }
        } else if ("stop".equals(command) && recorder != null) {
            recorder.stop();
            // Passing true also removes the notification.
            stopForeground(true);
        }
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    private void goForeground() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26 on; creating the same channel id again does no harm.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.record_service_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.record_service_recording)).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Notification id 1 is reused, so repeated starts update a single notification; from
            // API 29 the microphone type is passed explicitly.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            recorder.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
