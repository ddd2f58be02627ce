/*
 * Shared constants: quality levels 0 to 2, a copied-music file name, a file-name prefix, and the
 * integer codes for video (0) and image (1).
 */
package com.obsavel.libenjoyvideoeditor.tool;

public class VideoEditData {

    //视频合成质量高标识
    public static final int HIGH_VIDEO_QUALITY=2;
    //视频合成质量中标识
    public static final int MEDIUM_VIDEO_QUALITY=1;
    //视频合成质量低标识
    public static final int LOW_VIDEO_QUALITY=0;


    //android 拷贝的音乐文件名
    public static final String copymusicfile = "videoShowBgMusic";
    /*视频文件前辍*/
    public static final  String APP_FILENAME_PREFIX = "vshow_";
    /*视频类型*/
    public static int VIDEO_TYPE = 0;
    /*照片类型*/
    public static int IMAGE_TYPE = 1;
}
