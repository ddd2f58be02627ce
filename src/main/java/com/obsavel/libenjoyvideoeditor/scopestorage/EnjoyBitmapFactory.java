/*
 * Decodes bitmaps from a path, either with the platform file decoder or, when
 * EnScopedUtil.isUseMediaAPI selects the path, through a content Uri opened with the app's
 * ContentResolver. decodeFile picks the route, and getBitmapFromUri decodes from a file
 * descriptor, returning null instead of throwing when anything fails.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class EnjoyBitmapFactory extends BitmapFactory {

    /**
     * Static, so it hides BitmapFactory.decodeFile(String) for callers that name this class; null
     * options mean default decoding on either route.
     */
    public static Bitmap decodeFile(String pathName) {
        return decodeFile(pathName, null);
    }

    public static Bitmap decodeFile(String pathName, Options opts) {
        if (EnScopedUtil.INSTANCE.isUseMediaAPI(pathName)) {
            Uri outUri = null;
            if (pathName.startsWith("content")) {
                pathName = FileUtil.getFileNameNoEx(pathName);
                outUri = Uri.parse(pathName);
            } else {
                outUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, new File(pathName));
            }
            return getBitmapFromUri(ContextUtilKt.appContext, outUri, opts);
        } else {
            // Qualified with BitmapFactory so the call reaches the platform decoder instead of
            // recursing into this static method.
            return BitmapFactory.decodeFile(pathName, opts);
        }
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri, Options opts) {
        ParcelFileDescriptor pfd = null;
        Bitmap bitmap = null;
        try {
            try {
                pfd = context.getContentResolver().
                        openFileDescriptor(uri, "r");
                if (pfd != null && pfd.getFileDescriptor() != null) {
                    FileDescriptor fileDescriptor = pfd.getFileDescriptor();
                    // A null opts uses the one-argument decode; otherwise the padding Rect
                    // argument is passed as null.
                    if (opts == null) {
                        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    } else {
                        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a Uri that can't be opened or a decode error, is only
                // printed, so the method returns null.
                e.printStackTrace();
            }
        } finally {
            // Closing in finally releases the descriptor on every path, and a failing close is
            // ignored because the bitmap is already decoded or null.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }
}
