/*
 * Callbacks for a change of network type, or for the network going away.
 */
package core.app.common.network;

import com.blankj.utilcode.util.NetworkUtils;

public interface NetStateListener {
    void onNetworkChanged(NetworkUtils.NetworkType networkType);

    void onNetworkUnavailable();
}
