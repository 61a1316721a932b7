/*
 * Unlock prompt for a voice package, laid out by mode: mode 1 shows only a button that closes it,
 * while any other mode offers purchase and watching an ad, with a message for mode 3 or the lock
 * message otherwise. setCancelable(false) means back and outside taps do not close it, so the
 * close icon and the buttons are the only ways out.
 */
package app.common.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

/**
 * 语音包解锁弹窗. mode 2: unlock prompt, 1: unlocked, 3: the video was not watched to its end.
 */
public class UnlockDialog extends BaseDialog {
    private final int mode;
    /**
     * Read at click time, so it can be set any time before a button is tapped; when null, taps
     * still dismiss but notify no one.
     */
    private UnlockDialogListener listener;

    public interface UnlockDialogListener {
        void onPurchaseClick();

        void onWatchAdClick();

        void onClose();
    }

    public UnlockDialog(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
    }

    public void setListener(UnlockDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlock);
        setCancelable(false);
        TextView message = findViewById(R.id.tv_unlock_message);
        TextView purchase = findViewById(R.id.tv_unlock_purchase);
        TextView watch = findViewById(R.id.tv_unlock_watch_ad);
        findViewById(R.id.iv_unlock_close).setOnClickListener(v -> close());
        if (mode == 1) {
            message.setText(R.string.unlock_message_unlocked);
            purchase.setVisibility(View.GONE);
            watch.setText(R.string.unlock_go);
            watch.setOnClickListener(v -> close());
            return;
        }
        message.setText(mode == 3 ? R.string.unlock_message_not_finished : R.string.unlock_message_lock);
        // the prompt stays up while purchasing: a finished purchase closes it (result 1001001005)
        purchase.setOnClickListener(v -> {
            if (listener != null) listener.onPurchaseClick();
        });
        watch.setOnClickListener(v -> {
            // Dismissed before the listener runs, so the ad opens with the dialog gone; this path
            // does not call onClose.
            dismiss();
            if (listener != null) listener.onWatchAdClick();
        });
    }

    private void close() {
        dismiss();
        if (listener != null) listener.onClose();
    }
}
