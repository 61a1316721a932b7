/*
 * Shows the shared name-input layout with the save title and fills the field with the proposed
 * name. On done, the dialog closes and the trimmed text goes to the optional listener.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

/**
 * Asks for the name an effect's settings are saved under, starting from a proposed name. Done
 * hands the name over and closes the dialog.
 */
public class SaveNameDialog extends BaseDialog {

    public interface NameInputListener {
        void onNameInput(String name);
    }

    private final String defaultName;
    private NameInputListener listener;

    public SaveNameDialog(Activity activity, String defaultName) {
        super(activity);
        this.defaultName = defaultName;
    }

    public void setListener(NameInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name_input);
        ((TextView) findViewById(R.id.tv_name_title)).setText(R.string.dialog_save_name_title);
        EditText input = findViewById(R.id.et_name_input);
        input.setText(defaultName);
        // Cancel closes the dialog without calling the listener.
        findViewById(R.id.tv_name_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_name_done).setOnClickListener(v -> {
            // Trimming means "  Echo 2 " is reported as "Echo 2". A blank or all-space entry
            // returns early, so the dialog stays open and nothing is reported.
            String name = input.getText().toString().trim();
            if (name.isEmpty()) {
                return;
            }
            dismiss();
            if (listener != null) {
                listener.onNameInput(name);
            }
        });
    }
}
