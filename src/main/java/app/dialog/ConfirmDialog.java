/*
 * Shows a non-cancelable dialog with a title, a message and done/cancel buttons, and routes each
 * click to a ConfirmLayout.ConfirmListener. The constructor stores the texts and listener,
 * onCreate puts them into the inflated layout, and onClick calls the matching listener method and
 * then dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jyvoice.elite.R;
import com.mivivel.dialog.ConfirmLayout;

import app.base.BaseDialog;

/**
 * Description: 确认弹窗，只是做简单处理，子类可重写点击处理
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    public ConfirmLayout.ConfirmListener listener;

    public String message;
    public String title;

    public ConfirmDialog(@NonNull Activity context, String title, String message, ConfirmLayout.ConfirmListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener, clicks return early and the dialog stays open.
        if (listener==null) return;
        if (view.getId() == R.id.tv_dialog_favorite_done) {
            listener.onClickDone();
        } else {
            listener.onClickCancel();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_confirm);
        // Back press and outside touches cannot close it, so the buttons are the only way out.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        (findViewById(R.id.tv_dialog_favorite_done)).setOnClickListener(this);
        (findViewById(R.id.tv_dialog_favorite_cancel)).setOnClickListener(this);
    }
}
