package com.mivivel.business.dub;

/**
 * A voice made for an order.
 */
public class MadeVoiceItem {
    public String sourceUrl;
}
