/*
 * Shows toasts from any thread: the work runs directly when already on the main thread and is
 * posted there otherwise. The progress toast uses a custom view and stays up because a runnable
 * re-shows it and re-posts itself every 3 seconds. The static fields hold that one repeating
 * toast, and they are touched only inside runOnMain, so only the main thread uses them.
 */
package app.core.util;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;

import support.helper.android.util.MainThreadUtils;

/**
 * Toasts from any thread (shown on the main thread).
 */
public class ToastUtil {
    private static final long PROGRESS_REPEAT_MS = 3000;
    private static Toast progressToast;
    private static Runnable progressRepeat;
    private static Handler progressHandler;

    public static void showToast(int stringRes) {
        showToast(MainApplication.getInstance().getString(stringRes));
    }

    public static void showToast(String text) {
        showTextWithDuration(text, Toast.LENGTH_SHORT);
    }

    public static void showTextWithDuration(final String text, final int duration) {
        runOnMain(() -> Toast.makeText(MainApplication.getInstance(), text, duration).show());
    }

    /** A toast that stays up (shown again every 3 s) until dismissToast(). */
    public static void showProgressToast(final String text) {
        runOnMain(() -> {
            // Stops any earlier progress toast first, so only one repeating loop exists at a time.
            dismissNow();
            // Held in a local so the runnable re-posts to this same handler, and in the field so
            // dismissNow can remove the callback from it.
            final Handler handler = progressHandler = new Handler(Looper.getMainLooper());
            progressRepeat = new Runnable() {
                @Override
                public void run() {
                    progressToast = new Toast(MainApplication.getInstance());
                    progressToast.setView(createToastView(text));
                    progressToast.setDuration(Toast.LENGTH_LONG);
                    progressToast.show();
                    // Re-posting itself is what keeps the toast up; the loop ends only when
                    // dismissNow removes it.
                    handler.postDelayed(this, PROGRESS_REPEAT_MS);
                }
            };
            progressRepeat.run();
        });
    }

    public static void dismissToast() {
        runOnMain(ToastUtil::dismissNow);
    }

    public static View createToastView(String text) {
        View view = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.view_toast, null);
        ((TextView) view.findViewById(R.id.tv_toast_text)).setText(text);
        return view;
    }

    private static void dismissNow() {
        // The callback is removed before the cancel, so a queued run cannot show a fresh toast
        // afterwards.
        if (progressRepeat != null) progressHandler.removeCallbacks(progressRepeat);
        if (progressToast != null) progressToast.cancel();
        progressRepeat = null;
        progressToast = null;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else MainThreadUtils.post(r);
    }
}
