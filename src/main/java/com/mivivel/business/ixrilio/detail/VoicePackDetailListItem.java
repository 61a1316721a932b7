package com.mivivel.business.ixrilio.detail;

import java.util.ArrayList;

/**
 * One page of a package's voices; lid is the server's cursor for the next page.
 */
public class VoicePackDetailListItem {
    public ArrayList<VoicePackDetailItem> list;
    public long lid;

    /** Numbers the list from 1. */
    public void updateSerial() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).serial = i + 1;
        }
    }
}
