package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.net.Uri;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.io.File;
import java.io.IOException;

/**
 * File operations that also work under scoped storage: a shared file that the app may not delete
 * directly is deleted through MediaStore.
 */
public class EnjoyFileUtil {

    public static boolean createNewFile(File file) throws IOException {
        return file.createNewFile();
    }

    public static boolean mkdirs(File dir) {
        return dir.mkdirs();
    }

    public static boolean delete(File file) {
        if (file.delete()) {
            return true;
        }
        if (EnScopedUtil.INSTANCE.isUseMediaAPI(file)) {
            Uri uri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, file);
            if (uri != null) {
                return ContextUtilKt.appContext.getContentResolver().delete(uri, null, null) > 0;
            }
        }
        return false;
    }
}
