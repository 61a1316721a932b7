/*
 * Data holder for an order and its made voices. Neither constructor sets serial, so it stays 0
 * unless it is assigned. The list passed in is stored as is, not copied.
 */
package com.mivivel.business.dub.customized.wantcustomized;

import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.MadeVoiceItem;

import java.util.ArrayList;

/**
 * An agreed voice order, shown in the float favourites menu.
 */
public class ApplyOrderItem extends BaseItem {
    public int id;
    public String userId;
    public String orderVpName;
    public ArrayList<MadeVoiceItem> voiceItems;
    public int serial;

    public ApplyOrderItem() {
    }

    public ApplyOrderItem(int id, String userId, String orderVpName, ArrayList<MadeVoiceItem> voiceItems) {
        this.id = id;
        this.userId = userId;
        this.orderVpName = orderVpName;
        this.voiceItems = voiceItems;
    }
}
