package com.mivivel.business.audio;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * 音频播放: plays one local file or URL at a time with MediaPlayer. stop() and every end of
 * playback report onCompleted; only a playback that ran to its end reports true.
 */
public class AudioPlayer {

    public interface OnAudioPlayerListener {
        void onStart();

        void onCompleted(boolean finishedNormally);
    }

    private static int lastPlayerId;

    private MediaPlayer mediaPlayer;
    private int mediaPlayerId;
    private OnAudioPlayerListener listener;

    public void setPlayerListener(OnAudioPlayerListener listener) {
        this.listener = listener;
    }

    /** Stops what plays now, then prepares and starts the new source. */
    public void play(String pathOrUrl) {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mediaPlayerId = ++lastPlayerId;
        mp.setOnPreparedListener(p -> {
            p.start();
            if (listener != null) {
                listener.onStart();
            }
        });
        mp.setOnCompletionListener(p -> finish(p, true));
        mp.setOnErrorListener((p, what, extra) -> {
            finish(p, false);
            return true;
        });
        try {
            mp.setDataSource(pathOrUrl);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e("AudioPlayer", "cannot play " + pathOrUrl, e);
            finish(mp, false);
        }
    }

    /** Ends the current playback, if any, and reports onCompleted(false). */
    public void stop() {
        if (mediaPlayer != null) {
            finish(mediaPlayer, false);
        }
    }

    public void release() {
        OnAudioPlayerListener l = listener;
        listener = null;
        stop();
        listener = l;
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Id of the player in use, 0 when none is. */
    public int getMediaPlayerId() {
        return mediaPlayer == null ? 0 : mediaPlayerId;
    }

    private void finish(MediaPlayer mp, boolean normally) {
        if (mp != mediaPlayer) {
            return;
        }
        mediaPlayer = null;
        mediaPlayerId = 0;
        try {
            mp.reset();
        } catch (IllegalStateException ignored) {
        }
        mp.release();
        if (listener != null) {
            listener.onCompleted(normally);
        }
    }
}
