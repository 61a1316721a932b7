package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

/**
 * Asks for the name a clip is saved under. Done hands the name over; the caller closes the
 * dialog, so a refused name leaves it open.
 */
public class RenameDialog extends BaseDialog {

    public interface RenameListener {
        void onRename(String newName);
    }

    private RenameListener listener;

    public RenameDialog(Activity activity) {
        super(activity);
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name_input);
        ((TextView) findViewById(R.id.tv_name_title)).setText(R.string.dialog_rename_title);
        EditText input = findViewById(R.id.et_name_input);
        findViewById(R.id.tv_name_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_name_done).setOnClickListener(v -> {
            if (listener != null) {
                listener.onRename(input.getText().toString());
            }
        });
    }
}
