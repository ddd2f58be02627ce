package com.obsavel.libenjoyvideoeditor.bean;

/**
 * Size and free space (bytes) of one storage volume; sdCardNum 1 = internal, 2 = external card.
 */
public class SDCardInfoBean {
    public long totalSize;
    public long freeSize;
    public int sdCardNum;
    public String sdCardPath;
}
