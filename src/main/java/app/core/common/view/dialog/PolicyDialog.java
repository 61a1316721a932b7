/*
 * Shows the shared consent layout with the policy title and message. Refusing dismisses the dialog
 * and finishes the host activity. Accepting dismisses it and then calls the listener's onAgree if
 * one is set, so setListener must run before the user taps.
 */
package app.core.common.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

/**
 * Second consent step: what the app asks for and why. Declining leaves the app.
 */
public class PolicyDialog extends BaseDialog {
    private final Activity activity;
    private PolicyListener listener;

    public interface PolicyListener {
        void onAgree();
    }

    public PolicyDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setListener(PolicyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_consent);
        // Back presses and outside taps can't close it, so the two buttons are the only way out.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_consent_title)).setText(R.string.policy_title);
        ((TextView) findViewById(R.id.tv_consent_message)).setText(R.string.policy_message);
        findViewById(R.id.tv_consent_refuse).setOnClickListener(v -> {
            dismiss();
            activity.finish();
        });
        findViewById(R.id.tv_consent_accept).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onAgree();
        });
    }
}
