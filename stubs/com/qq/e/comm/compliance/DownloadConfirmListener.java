// Stand-in for the GDT ad SDK (com.qq.e): asked before a clicked ad starts an app download.
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, String appInfo, Runnable startDownload);
}
