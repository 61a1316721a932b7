/*
 * A dialog holding only a spinner. It is non-cancelable, so the back key and outside touches
 * cannot close it, and only dismiss() removes it.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import app.base.BaseDialog;

/**
 * A spinner shown while a voice downloads.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
        setCancelable(false);
    }
}
