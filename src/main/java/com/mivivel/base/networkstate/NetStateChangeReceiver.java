/*
 * Turns the system CONNECTIVITY_ACTION broadcast into calls on a static list of listeners that
 * every receiver instance shares. On each broadcast the active network is read, and each listener
 * gets either onNetworkUnavailable or onNetworkChanged, with a network type mapped from the
 * connection's type and subtype. Listeners join and leave through static methods.
 */
package com.mivivel.base.networkstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import core.app.common.network.NetStateListener;

/**
 * Tells the registered observers about connectivity changes. Registered at runtime by
 * MainApplication (a manifest receiver gets no CONNECTIVITY_ACTION on API 24+).
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    /**
     * registerObserver skips null and duplicates, so a listener is called at most once per
     * receiver for each broadcast.
     */
    private static final List<NetStateListener> observers = new ArrayList<>();

    /**
     * Each call registers a new receiver, so calling it twice would deliver every broadcast twice
     * to each observer.
     */
    public static void register(Context context) {
        context.registerReceiver(new NetStateChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void registerObserver(NetStateListener listener) {
        if (listener != null && !observers.contains(listener)) observers.add(listener);
    }

    public static void unregisterObserver(NetStateListener listener) {
        observers.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Iterates over a copy, so a listener can unregister itself inside its callback without a
        // ConcurrentModificationException.
        for (NetStateListener listener : new ArrayList<>(observers)) {
            // A missing ConnectivityManager, no active network, or a network that is not yet
            // connected all count as unavailable.
            if (info == null || !info.isConnected()) listener.onNetworkUnavailable();
            else listener.onNetworkChanged(typeOf(info));
        }
    }

    private static NetworkUtils.NetworkType typeOf(NetworkInfo info) {
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkUtils.NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkUtils.NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkUtils.NetworkType.NETWORK_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkUtils.NetworkType.NETWORK_4G;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkUtils.NetworkType.NETWORK_5G;
                    // Any mobile subtype not listed above counts as 3G. For example, HSPA maps to
                    // NETWORK_3G, and so would a subtype unknown to this switch.
                    default:
                        return NetworkUtils.NetworkType.NETWORK_3G;
                }
            default:
                return NetworkUtils.NetworkType.NETWORK_UNKNOWN;
        }
    }
}
