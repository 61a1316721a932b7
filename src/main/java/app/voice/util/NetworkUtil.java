/*
 * Connected means NetWork.getAPNType returns anything but 0.
 */
package app.voice.util;

import com.mivivel.net.NetWork;

public class NetworkUtil {
    public static boolean isNetworkConnected() {
        return NetWork.getAPNType() != 0;
    }
}
