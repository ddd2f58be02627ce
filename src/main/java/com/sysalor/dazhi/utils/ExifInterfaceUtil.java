/*
 * Reads an image's EXIF orientation tag, from a file path or a content Uri, and maps it to a
 * rotation of 0, 90, 180 or 270 degrees. The rotate-90, rotate-180 and rotate-270 tags map to
 * their angles. Every other value, including flipped, transposed and undefined, and any failure to
 * read, gives 0. The Uri version opens a read-only descriptor and always closes it.
 */
package com.sysalor.dazhi.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.IOException;

public class ExifInterfaceUtil {

    // 获取图片角度
    public static int getDegree(String path) {
        // Stays 0 unless one of the three rotate tags is found, so callers can use the result
        // without checking for errors.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientattion = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientattion) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    // 获取图片角度
    public static int getDegree(Context context, Uri uri) {
        int degree = 0;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Opened read-only; a missing or unreadable Uri throws and ends in the catch below
            // with degree still 0.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            ExifInterface exifInterface = new ExifInterface(fileDescriptor);
            int orientattion = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientattion) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the descriptor is released either way.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return degree;
    }
}
