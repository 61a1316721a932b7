package app.voice.business.share.dialog;

import android.app.Activity;

import app.base.FinishCallback;

/**
 * Runs before the voice share sheet opens. Type 1 (voice share) needs nothing first, so the
 * callback runs at once; the callers open the sheet themselves.
 */
public class ShareDialogHelper {

    public ShareDialogHelper(Activity activity) {
    }

    public void showDialog(int type, FinishCallback callback) {
        callback.onFinish();
    }
}
