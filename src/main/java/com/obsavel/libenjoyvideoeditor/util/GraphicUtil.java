package com.obsavel.libenjoyvideoeditor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import androidx.exifinterface.media.ExifInterface;

import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper;

/**
 * Image and video geometry helpers.
 */
public class GraphicUtil {

    /** [width, height, rotation in degrees] of an image file; zeros when it can't be read. */
    public static int[] getImageInfo(String path) {
        int[] info = new int[3];
        if (path == null) {
            return info;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        info[0] = Math.max(0, options.outWidth);
        info[1] = Math.max(0, options.outHeight);
        try {
            info[2] = new ExifInterface(path).getRotationDegrees();
        } catch (Exception e) {
            info[2] = 0;
        }
        return info;
    }

    /**
     * Reads width and height of the video again with Android's MediaMetadataRetriever into
     * helper; both become -1 when the file can't be read.
     */
    public static MediaInfoHelper getVideoMediaInfo(String path, MediaInfoHelper helper) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            helper.setWidth(width == null ? -1 : Integer.parseInt(width));
            helper.setHeight(height == null ? -1 : Integer.parseInt(height));
        } catch (Exception e) {
            helper.setWidth(-1);
            helper.setHeight(-1);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return helper;
    }

    /** The bitmap turned by degrees; src is recycled when recycleSrc and a new bitmap was made. */
    public static Bitmap resetBitmapRotation(int degrees, Bitmap src, boolean recycleSrc) {
        if (src == null || degrees % 360 == 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (recycleSrc && rotated != src) {
            src.recycle();
        }
        return rotated;
    }
}
