/*
 * Holds one voice of a package in public fields, set either one by one after the no-argument
 * constructor or all at once by the six-argument one.
 */
package com.mivivel.business.ixrilio.detail;

import com.mivivel.base.BaseItem;

/**
 * 语音包中的一条语音；playTime 以秒计
 */
public class VoicePackDetailItem extends BaseItem {
    public int serial;
    public int id;
    public String title;
    public String url;
    public boolean isFavorite;
    public int playTime;
    /**
     * isPlay and isExpandable are not taken by the constructor, so they start false.
     */
    public boolean isPlay;
    public boolean isExpandable;

    public VoicePackDetailItem() {
    }

    public VoicePackDetailItem(int serial, int id, String title, String url, boolean isFavorite, int playTime) {
        this.serial = serial;
        this.id = id;
        this.title = title;
        this.url = url;
        this.isFavorite = isFavorite;
        this.playTime = playTime;
    }

    /**
     * Returns the 1-based position that VoicePackDetailListItem.updateSerial writes. For example,
     * the third voice of a page gets 3.
     */
    public int getSerial() {
        return serial;
    }
}
