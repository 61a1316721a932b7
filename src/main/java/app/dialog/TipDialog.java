package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

/**
 * A message with one confirm button; a null message shows the "submitted" text. Built on a
 * non-activity context it shows over the top activity, since a dialog needs an activity window.
 */
public class TipDialog extends BaseDialog {
    private final TipListener listener;
    private final String message;

    public interface TipListener {
        void onConfirm();
    }

    public TipDialog(Context context, TipListener listener, String message) {
        super(context instanceof Activity ? (Activity) context : ActivityUtil.getTopActivity());
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        TextView text = findViewById(R.id.tv_tip_message);
        if (message != null) text.setText(message);
        findViewById(R.id.tv_tip_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm();
        });
    }
}
