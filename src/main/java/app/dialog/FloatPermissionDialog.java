/*
 * Non-cancelable two-button prompt that forwards the user's choice to an AuthorizeListener given
 * at construction, then closes.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

public class FloatPermissionDialog extends BaseDialog implements View.OnClickListener {
    public TextView cancelButton, authorizeButton;
    public AuthorizeListener listener;

    public FloatPermissionDialog(@NonNull Activity context, AuthorizeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // With no listener the click is ignored and the dialog stays open. Because the dialog is
        // not cancelable, it then has no way to close.
        if (listener == null) return;
        if (viewId == R.id.tv_agreement_authorize) {
            listener.onAuthorize();
        } else if (viewId == R.id.tv_agreement_cancel) {
           listener.onCancel();
        }
        // Either button, once a listener exists, closes the dialog after its callback.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_floatwindow_permission);
        setCancelable(false);

        cancelButton = findViewById(R.id.tv_agreement_cancel);
        authorizeButton = findViewById(R.id.tv_agreement_authorize);
        cancelButton.setOnClickListener(this);
        authorizeButton.setOnClickListener(this);
    }

    public interface AuthorizeListener {
        void onAuthorize();
        void onCancel();
    }


}
