/*
 * Opens an OutputStream for a path or File, through the ContentResolver on a content Uri when
 * EnScopedUtil.isUseMediaAPI says so, otherwise through FileOutputStream. The one-argument
 * overloads delegate with append false, and only the String form accepts a "content" string as a
 * Uri.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.content.ContentResolver;
import android.net.Uri;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class EnjoyFileOutputStream {

    public static OutputStream getFileOutputStream(String path) throws FileNotFoundException {
        return getFileOutputStream(path, false);
    }

    /**
     * Defaults to non-append mode, the same as the String overload.
     */
    public static OutputStream getFileOutputStream(File path) throws FileNotFoundException {
        return getFileOutputStream(path, false);
    }

    public static OutputStream getFileOutputStream(String path, boolean append) throws FileNotFoundException {
        // The append flag is honoured by both the media API and plain-file branches below.
        if (EnScopedUtil.INSTANCE.isUseMediaAPI(path)) {
            ContentResolver cr = ContextUtilKt.appContext.getApplicationContext().getContentResolver();
            Uri outUri = null;
            // A "content" prefix is taken as a ready Uri; other paths are mapped from their File
            // by FileConversionUtil.
            if (path.startsWith("content")) {
                outUri = Uri.parse(path);
            } else {
                outUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, new File(path));
            }
            return cr.openOutputStream(outUri, append ? "wa" : "w");
        } else {
            return new FileOutputStream(path, append);
        }
    }

    public static OutputStream getFileOutputStream(File path, boolean append) throws FileNotFoundException {
        if (EnScopedUtil.INSTANCE.isUseMediaAPI(path)) {
            ContentResolver cr = ContextUtilKt.appContext.getApplicationContext().getContentResolver();
            Uri outUri = null;
            outUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, path);
            // The File overload never checks for a "content" prefix: the File is always mapped by
            // FileConversionUtil.
            return cr.openOutputStream(outUri, append ? "wa" : "w");
        } else {
            return new FileOutputStream(path, append);
        }
    }

}
