/*
 * Reuses the consent layout to explain the phone-state permission and relabels its buttons as
 * cancel and confirm. The dialog can't be cancelled, so it ends only through a button. The button
 * dismisses it and then calls onCancel or onConfirm on the listener, which decides what each
 * means.
 */
package app.core.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

/**
 * Explains a permission before the system asks for it; either button goes on through the listener.
 */
public class PhonePermissionDialog extends BaseDialog {
    private final Listener listener;

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    /** type: 1 = phone state, the only permission explained so far. */
    public PhonePermissionDialog(Activity activity, Listener listener, int type) {
        super(activity);
        // The listener must be non-null, since both buttons call it without a check.
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_consent);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_consent_title)).setText(R.string.phone_permission_title);
        ((TextView) findViewById(R.id.tv_consent_message)).setText(R.string.phone_permission_message);
        ((TextView) findViewById(R.id.tv_consent_refuse)).setText(R.string.dialog_cancel);
        ((TextView) findViewById(R.id.tv_consent_accept)).setText(R.string.dialog_confirm);
        findViewById(R.id.tv_consent_refuse).setOnClickListener(v -> {
            dismiss();
            // The dialog is dismissed before the callback runs, so the listener starts with no
            // dialog on screen.
            listener.onCancel();
        });
        findViewById(R.id.tv_consent_accept).setOnClickListener(v -> {
            dismiss();
            listener.onConfirm();
        });
    }
}
