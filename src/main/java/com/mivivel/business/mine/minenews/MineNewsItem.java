package com.mivivel.business.mine.minenews;

/**
 * One message from the server.
 */
public class MineNewsItem {
    public String title;
    public String content;
    public String time;
}
