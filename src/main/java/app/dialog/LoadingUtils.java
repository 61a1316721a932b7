/*
 * Keeps at most one loading dialog in a static field: showing first closes any current dialog, and
 * hiding dismisses it if shown and clears the field.
 */
package app.dialog;

import android.app.Activity;

import app.dialog.LoadingDialog;

/**
 * One loading spinner over the given screen.
 */
public class LoadingUtils {
    private static LoadingDialog dialog;

    public static void showLoading(Activity activity) {
        hideLoading(activity);
        dialog = new LoadingDialog(activity);
        dialog.show();
    }

    public static void hideLoading(Activity activity) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
