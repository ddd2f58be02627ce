/*
 * Builds video thumbnails as Bitmaps. The timed two-argument overload opens the file with
 * EnjoyMediaMetadataRetriever and decodes the frame at a given time. The sized overloads both go
 * through the four-argument method. That method reuses the timed path when a positive millisecond
 * time is given. Otherwise it asks the platform ThumbnailUtils, using the File and Size API on
 * Android Q and later and the MINI_KIND call plus manual scaling on older releases. Exceptions
 * that are caught are printed and turn into a null result.
 */
package com.beldarex.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import com.beldarex.scopestorage.EnjoyMediaMetadataRetriever;
import com.beldarex.tool.EdLog;

import java.io.File;
import java.io.IOException;

public class ThumbsUtil {
    /**
     * The time is handed unchanged to getFrameAtTime; the four-argument overload multiplies
     * milliseconds by 1000 before calling here, so this method expects microseconds.
     */
    public static Bitmap createVideoThumbnail(String filePath, long time) {
        Bitmap bitmap = null;
        EnjoyMediaMetadataRetriever retriever = new EnjoyMediaMetadataRetriever();
        try {
            // Failures while setting the source or decoding are caught below and leave bitmap
            // null.
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(time);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release sits in finally so the retriever is freed whether or not a frame was
                // produced; its IOException is only printed.
                retriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    public static Bitmap createVideoThumbnail(String strPath, int width, int height) {
        // Passes time 0, which sends the call down the default-thumbnail branch instead of picking
        // a specific frame.
        return createVideoThumbnail(strPath,0,width,height);
    }
    /**
     * 生成视频缩略图，timeMs大于0时取该时间点(毫秒)的帧
     * @param strPath
     * @param timeMs
     * @param width
     * @param height
     * @return
     */
    public static Bitmap createVideoThumbnail(String strPath,int timeMs, int width, int height) {
        EdLog.i(null, "Optimize imgcache createVideoThumbnail filePath:" + strPath);
        String selectCacheImgPath = "";
        EdLog.i(null, "Optimize imgcache createVideoThumbnail selectCacheImgPath:" + selectCacheImgPath);
        String thumbnailImgPath =
                com.obsavel.libenjoyvideoeditor.util.FileUtil.getFileNameNoEx(selectCacheImgPath)
                        + "_"
                        + width
                        + "_"
                        + height
                        +"_"
                        +timeMs+
                        "."
                        + com.obsavel.libenjoyvideoeditor.util.FileUtil.getExtensionName(selectCacheImgPath)
                        + ".jpg";
        EdLog.i(null, "Optimize imgcache createVideoThumbnail thumbnailImgPath:" + thumbnailImgPath);
        Bitmap bitmap=null;

            try {
                // Only a strictly positive time selects a frame, so 1500 ms becomes 1,500,000 µs;
                // 0 or negative uses ThumbnailUtils, and the timed branch does not apply width or
                // height.
                if(timeMs>0){
                    // 毫秒转微秒
                    bitmap=createVideoThumbnail(strPath,timeMs*1000L);
                }else{
                    Size mSize;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                        mSize= new Size(width, height);
                        // 获取Bitmap
                        bitmap = ThumbnailUtils.createVideoThumbnail(new File(strPath), mSize, null);
                    }else{
                        bitmap = ThumbnailUtils.createVideoThumbnail(strPath,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                        if (bitmap != null) {
                            // Scales to the requested width and keeps the aspect ratio while
                            // ignoring height: a 512x384 frame with width 256 gives 384*256/512 =
                            // 192. The input bitmap is recycled.
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap,width,
                                    bitmap.getHeight() * width / bitmap.getWidth(),
                                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        }
                    }
                }

                if(bitmap==null){
                    return null;
                }else{
                    return bitmap;
                }

            } catch (IOException e) {
                // An IOException from the thumbnail calls is printed and reported as null.
                e.printStackTrace();
                return null;
            }
    }
}
