/*
 * Offers two buttons after a failed payment: cancel only closes the dialog, while retry closes it
 * and then calls the callback given to the constructor.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

/**
 * The payment did not go through: pay again, or leave it.
 */
public class PayConfirmDialog extends BaseDialog {

    public interface RetryCallback {
        void onRetry();
    }

    private final RetryCallback callback;

    public PayConfirmDialog(Activity activity, RetryCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_confirm);
        findViewById(R.id.tv_pay_cancel).setOnClickListener(v -> dismiss());
        // The callback is called without a null check, so it must be non-null by the time retry is
        // tapped.
        findViewById(R.id.tv_pay_retry).setOnClickListener(v -> {
            dismiss();
            callback.onRetry();
        });
    }
}
