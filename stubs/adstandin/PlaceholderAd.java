// Shared by the ad SDK stand-ins (Pangle/TT, GDT, Baidu); part of no SDK. The plain placeholder an
// ad shows instead of a creative: a label, a countdown and a skip/close button.
package adstandin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlaceholderAd extends FrameLayout {

    public interface Listener {
        /** The ad is on screen (first attached to a window). */
        default void onShow() {}
        default void onTick(int secondsLeft) {}
        /** The countdown ran out: a splash's time is over, a video played to its end. */
        default void onEnd() {}
        /** The button: skip while the countdown runs, close after it. */
        default void onButton(boolean ended) {}
        default void onClick() {}
    }

    /** Why a load failed. */
    public interface Failure {
        void onFailed(String reason);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private final TextView button;
    private int left;
    private boolean shown;
    private boolean removeOnButton;

    public PlaceholderAd(Context context, String label, int seconds, Listener listener) {
        super(context);
        this.listener = listener;
        left = seconds;
        setBackgroundColor(0xFF37474F);
        TextView text = new TextView(context);
        text.setText("广告 · " + label);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xFF000000);
        button.setPadding(24, 12, 24, 12);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        button.setText(left > 0 ? "跳过 " + left : "关闭");
        button.setOnClickListener(v -> {
            if (removeOnButton) remove();
            listener.onButton(left <= 0);
        });
        setOnClickListener(v -> listener.onClick());
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!isAttachedToWindow() || left <= 0) return;
            left--;
            button.setText(left > 0 ? "跳过 " + left : "关闭");
            listener.onTick(left);
            if (left == 0) listener.onEnd();
            else MAIN.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shown) return;
        shown = true;
        listener.onShow();
        if (left > 0) MAIN.postDelayed(tick, 1000);
    }

    /** No button and no countdown: the host closes the ad itself. */
    public void hideButton() {
        button.setVisibility(View.GONE);
        MAIN.removeCallbacks(tick);
        left = -1;
    }

    /** Shows the ad over the whole activity, as a video ad plays; its button takes it away again. */
    public void showOver(Activity activity) {
        removeOnButton = true;
        activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        MAIN.removeCallbacks(tick);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Loads an ad of the placement the way the ad network answers: later, on the main thread, with
     * loaded, or with failed when there is no placement id or no network (checked now).
     */
    public static void load(Context context, String codeId, Runnable loaded, Failure failed) {
        String error = loadError(context, codeId);
        later(() -> {
            if (error != null) failed.onFailed(error);
            else loaded.run();
        });
    }

    /** Why a load fails: no placement id, or no network. Null when the ad can load. */
    private static String loadError(Context context, String codeId) {
        if (codeId == null || codeId.isEmpty()) return "invalid placement id";
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "network unavailable" : null;
    }

    /** Delivers a load result the way an answer from the ad network arrives: later, on the main thread. */
    public static void later(Runnable r) {
        MAIN.postDelayed(r, 300);
    }
}
