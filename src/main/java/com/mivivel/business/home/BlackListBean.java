package com.mivivel.business.home;

/**
 * The blacklist verdict for an app before it is opened in the space: level 0 opens it, others
 * warn with content.
 */
public class BlackListBean {
    private int level;
    private String content;

    public int getLevel() {
        return level;
    }

    public String getContent() {
        return content;
    }
}
