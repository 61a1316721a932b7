/*
 * Shows the restricted-account message with a single button that closes the dialog and then calls
 * the optional confirm listener.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

/**
 * Tells a restricted account that sending and favourites are not available; one confirm button.
 */
public class AccountRestrictedDialog extends BaseDialog {
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public AccountRestrictedDialog(Activity activity) {
        super(activity);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm2);
        // The listener may be unset. When it is set, it runs after dismiss(), so the dialog is
        // already closing when it is called.
        findViewById(R.id.tv_confirm2_ok).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm();
        });
    }
}
