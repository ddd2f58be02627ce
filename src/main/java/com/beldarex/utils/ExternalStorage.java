package com.beldarex.utils;

import android.os.Environment;

/**
 * State of the shared external storage.
 */
public class ExternalStorage {

    /**
     * @return true when the external storage is mounted and writable
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
