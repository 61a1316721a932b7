package com.mivivel.business.ixrilio;

/**
 * 语音包分类
 */
public class IxriLioCategoryItem {
    public int id;
    public String title;
}
