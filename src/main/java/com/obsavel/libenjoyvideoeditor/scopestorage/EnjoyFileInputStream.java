/*
 * Opens an InputStream for a path or File: through the app ContentResolver on a content Uri when
 * EnScopedUtil.isUseMediaAPI says so, and through FileInputStream otherwise. Both overloads make
 * the same choice, but only the String form accepts a ready-made content string.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.content.ContentResolver;
import android.net.Uri;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class EnjoyFileInputStream {

    public static InputStream getFileInputStream(String path) throws FileNotFoundException {
        if (EnScopedUtil.INSTANCE.isUseMediaAPI(path)) {
            ContentResolver cr = ContextUtilKt.appContext.getApplicationContext().getContentResolver();
            Uri outUri = null;
            // A path starting with "content" is parsed directly as a Uri with no rewriting, unlike
            // EnjoyBitmapFactory.decodeFile.
            if (path.startsWith("content")) {
                outUri = Uri.parse(path);
            } else {
                outUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, new File(path));
            }
            // openInputStream throws FileNotFoundException when the Uri can't be opened, so both
            // branches fail the same way.
            return cr.openInputStream(outUri);
        } else {
            return new FileInputStream(path);
        }
    }

    public static InputStream getFileInputStream(File path) throws FileNotFoundException {
        if (EnScopedUtil.INSTANCE.isUseMediaAPI(path)) {
            ContentResolver cr = ContextUtilKt.appContext.getApplicationContext().getContentResolver();
            Uri outUri = null;
            outUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, path);
            return cr.openInputStream(outUri);
        } else {
            return new FileInputStream(path);
        }
    }

}
