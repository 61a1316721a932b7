/*
 * Shows a share prompt. Confirm builds a plain-text ACTION_SEND intent with the app's share string
 * and opens it through the system chooser; cancel only closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jyvoice.elite.R;

import app.base.BaseDialog;

/**
 * 分享应用给好友: confirm opens the system share sheet with the app's share text.
 */
public class ShareAppToFriendsDialog extends BaseDialog {

    public ShareAppToFriendsDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_app);
        findViewById(R.id.tv_share_app_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_share_app_confirm).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.share_app_text));
            // The chooser, titled with share_app_title, lists every app that accepts plain text.
            // The dialog closes only after the chooser has been started.
            getContext().startActivity(Intent.createChooser(send, getContext().getString(R.string.share_app_title)));
            dismiss();
        });
    }
}
