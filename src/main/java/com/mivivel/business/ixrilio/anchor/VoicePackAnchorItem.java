/*
 * Plain data for one voice package. serial is its 1-based place in the loaded list, which
 * VoicePackAnchorListItem.updateSerial assigns.
 */
package com.mivivel.business.ixrilio.anchor;

import com.mivivel.base.BaseItem;

/**
 * 语音包（主播）条目，随 "item" extra 以 JSON 传给详情页
 */
public class VoicePackAnchorItem extends BaseItem {
    public int id;
    public boolean isUnlocked;
    public String title;
    public String packageAuthor;
    public int packageCount;
    public String iconURL;
    public boolean isFavorite;
    public int serial;

    public VoicePackAnchorItem() {
    }
}
