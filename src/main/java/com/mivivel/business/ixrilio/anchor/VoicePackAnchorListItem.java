package com.mivivel.business.ixrilio.anchor;

import java.util.ArrayList;

/**
 * One page of packages; lid is the server's cursor for the next page.
 */
public class VoicePackAnchorListItem {
    public ArrayList<VoicePackAnchorItem> list;
    public long lid;

    /** Numbers the list from 1. */
    public void updateSerial() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).serial = i + 1;
        }
    }
}
