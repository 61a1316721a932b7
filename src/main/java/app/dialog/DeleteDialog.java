/*
 * Asks for confirmation before deleting one of the user's voices. The dialog cannot be cancelled
 * by back press or outside touch; the done button calls DeleteListener.onClickDone, and then
 * either button dismisses it.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

/**
 * Description: 管理我的声音删除弹窗
 */
public class DeleteDialog extends BaseDialog implements View.OnClickListener {

    public TextView cancelText;
    public TextView doneText;

    public DeleteListener listener;

    public interface DeleteListener {
        void onClickDone();
    }

    public DeleteDialog(@NonNull Activity context, DeleteListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener neither button reacts, not even cancel.
        if (listener==null) return;
        if (view.getId() == R.id.tv_mine_voice_done) {
            listener.onClickDone();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        setCancelable(false);
        cancelText = findViewById(R.id.tv_mine_voice_cancel);
        doneText = findViewById(R.id.tv_mine_voice_done);
        cancelText.setOnClickListener(this);
        doneText.setOnClickListener(this);
    }
}
