/*
 * Plain holder of a voice package category's id and title.
 */
package com.mivivel.business.ixrilio;

/**
 * 语音包分类
 */
public class VoicePackageCategoryItem {
    public int id;
    public String title;
}
