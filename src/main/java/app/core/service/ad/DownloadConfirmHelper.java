/*
 * Shows an OK/Cancel dialog on the activity the callback receives, with a title from a string
 * resource and the app info text as the message; only OK runs the download callback, and Cancel
 * closes the dialog without starting it.
 */
package app.core.service.ad;

import android.app.AlertDialog;

import com.jyvoice.elite.R;
import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * Asks the user before a clicked GDT ad starts downloading an app.
 */
public class DownloadConfirmHelper {

    public static DownloadConfirmListener confirmListener = (activity, appInfo, startDownload) ->
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.ad_download_confirm)
                    .setMessage(appInfo)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> startDownload.run())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
}
