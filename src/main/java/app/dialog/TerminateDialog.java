/*
 * Non-cancelable confirmation dialog with an optional message. The terminate button notifies a
 * TerminateListener, and either button closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

public class TerminateDialog extends BaseDialog implements View.OnClickListener {
    public TextView cancelButton, terminateButton, contentView;
    public String message;
    public TerminateListener listener;



    public TerminateDialog(@NonNull Activity context, TerminateListener listener, String message) {
        super(context);
        this.message = "";
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // Without a listener neither button responds. Since the dialog is not cancelable, it then
        // stays open.
        if (listener == null) return;
        if (view.getId() == R.id.tv_terminate) {
            listener.onClickDone();
        }
        // Cancel only dismisses; terminate calls onClickDone first.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_terminate);
        setCancelable(false);

        contentView = findViewById(R.id.content);
        cancelButton = findViewById(R.id.tv_cancel);
        terminateButton = findViewById(R.id.tv_terminate);
        // An empty message keeps whatever text the layout already gives the content view.
        if (!message.isEmpty())
            contentView.setText(message);
        cancelButton.setOnClickListener(this);
        terminateButton.setOnClickListener(this);
    }

    public interface TerminateListener {
        void onClickDone();
    }


}
