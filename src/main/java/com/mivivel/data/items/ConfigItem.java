/*
 * Holds the server's config reply as public fields; only the ad channel and the after-recharge
 * text also have getters.
 */
package com.mivivel.data.items;

/**
 * The server's config reply.
 */
public class ConfigItem {
    public String adChannel;
    public String afterRecharge;
    public boolean vip;
    public boolean fullScreenAdEnabled;

    public String getAdChannel() {
        return adChannel;
    }

    public String getAfterRecharge() {
        return afterRecharge;
    }
}
